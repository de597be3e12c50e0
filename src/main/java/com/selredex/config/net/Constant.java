/*
 * Global app name and server base URLs as public static, non-final fields, so any code can read or
 * reassign them at runtime.
 */
package com.selredex.config.net;

public class Constant {


    public static String appName = "PPT免费模板";

    public static String picUrl = "http://res.51pptw.com";

    public static String pptUrl = "https://www.51pptw.com/";

    /**
     * Retrofit needs a base URL ending in a slash for relative paths to resolve, which these API
     * roots have.
     */
    public static String XyUrl_test = "https://ppt.api.example:8081/";

    public static String XyUrl = "https://ppt.api.example:8081/";

    public static String mockUrl = "http://mock-api.com";

    public static String mengDouUrl = "http://beans.example:8081/";

    // AI 接口
    public static String ElvoLia_URL = "https://api.coze.cn/";

}
