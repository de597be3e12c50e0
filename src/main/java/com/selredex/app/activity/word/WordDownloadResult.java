/*
 * Holds a download reply: a status code and message, plus the file's download URL and extension
 * inside data.
 */
package com.selredex.app.activity.word;

public class WordDownloadResult {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String downLoadUrl;
        public String fileExtension;
    }
}
