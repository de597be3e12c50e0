/*
 * A code and msg reply whose data part carries the timestamp, sign, prepayid, partnerid, appId,
 * noncestr and transId strings.
 */
package com.selredex.app.info;

public class WxPayInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String timestamp;
        public String sign;
        public String prepayid;
        public String partnerid;
        public String appId;
        public String noncestr;
        public String transId;
    }
}
