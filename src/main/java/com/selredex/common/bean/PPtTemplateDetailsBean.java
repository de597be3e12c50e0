/*
 * Nested holders for one article entry: file, title and img strings.
 */
package com.selredex.common.bean;

public class PPtTemplateDetailsBean {
    public static class DataBean {
        public static class ArticleMsgBean {
            public String file;
            public String title;
            public String img;
        }
    }
}
