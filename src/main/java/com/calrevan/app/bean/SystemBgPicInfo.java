package com.calrevan.app.bean;

/**
 * Describe:系统背景bean
 */
public class SystemBgPicInfo {

    /**
     * oldfilepath : /sdcard/abc.jpg
     * iscurrent : 1
     */

    public String background_url;
    public String oldfilepath;
    /**
     * Default 0 is the not-shown value.
     */
    public int iscurrent; //0-不显示 1-显示
}
