package com.selredex.app.info;

/** Base of the server's data beans (UserInfo); the callers use no member of it. */
public class BaseData<T> {
}
