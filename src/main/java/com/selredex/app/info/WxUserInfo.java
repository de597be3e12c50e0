/*
 * Parsed into a code, a msg and a data part holding a token, a userId and a UserInfo.
 */
package com.selredex.app.info;

/** Login reply. */
public class WxUserInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String token;
        public String userId;
        public UserInfo userInfoVO;
    }
}
