package com.selredex.config.net.base;

/** Reply envelope; data is the encoded payload text (AndroidDes3Util.decode). */
public class BaseModel<T> {
    public int code;
    public String msg;
    public String data;
}
