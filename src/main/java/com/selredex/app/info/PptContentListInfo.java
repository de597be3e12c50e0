/*
 * Plain holder for one PPT template list entry; every field, counts and flags included, is a
 * public String.
 */
package com.selredex.app.info;

public class PptContentListInfo {
    public String typeId;
    public String typeName;
    public String pptId;
    public String pptName;
    public String pptDownload;
    public String pptImg;
    public String pptDescX;
    public String downloadNum;
    public String pptPrice;
    public String formType;
    public String isDownload;
    public String pptImgMp4;

}
