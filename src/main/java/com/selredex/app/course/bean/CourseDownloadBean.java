/*
 * Download reply of a course: a status code and message, plus the PPT download link with the
 * course name and image.
 */
package com.selredex.app.course.bean;

public class CourseDownloadBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String pptDownload;
        public String mainName;
        public String mainImg;
    }
}
