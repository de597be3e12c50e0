/*
 * A plain reply carrying a numeric code and a msg text.
 */
package com.selredex.app.info;

public class SmsInfo {
    public int code;
    public String msg;
}
