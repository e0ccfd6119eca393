/*
 * Summary counts and description strings, all kept as plain strings.
 */
package com.calrevan.app.bean;

/**
 * 陪你汇总
 */
public class DiySummaryInfo {

    public String gsqcount;
    public String hsqcount;
    public String story_desc;
    public String anfu_music_desc;

}
