package com.selredex.app.info;

/** Reply envelope with a plain JSON payload. */
public class BaseData<T> {
    public int code;
    public String msg;
    public T data;
}
