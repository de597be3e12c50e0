/*
 * A plain holder for a code, a message and a nested order id.
 */
package com.selredex.app.info;

public class PptBuyInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String orderId;
    }
}
