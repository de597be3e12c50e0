package com.selredex.app.info;

/** Decoded payload of a template's details ({pptId}, one, download/ppt). */
public class PptDetailsInfo {
    public String pptId;
    public String pptName;
    public String pptPrice;
    public String pptDesc;
    public String pptDownload;
    public String pptImg;
    /** "1" when this user may download without buying. */
    public String isTrue;
}
