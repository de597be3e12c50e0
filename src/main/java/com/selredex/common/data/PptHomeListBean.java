/*
 * Gson target for the home list reply: code, msg and a list of entries with id, title, img and
 * desc.
 */
package com.selredex.common.data;

import java.util.List;

/** 1pwang home list reply. */
public class PptHomeListBean {
    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String title;
        public String img;
        public String desc;
    }
}
