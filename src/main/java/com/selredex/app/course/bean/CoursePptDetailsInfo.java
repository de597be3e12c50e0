/*
 * Details reply of a course: a status code and message, plus the course's id, name, price, image
 * and PPT content, all as strings.
 */
package com.selredex.app.course.bean;

public class CoursePptDetailsInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String mainId;
        public String mainName;
        public String mainPrice;
        public String mainImg;
        public String pptContent;
    }
}
