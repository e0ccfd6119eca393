/*
 * Carries hsqcount, gsqcount and two description texts, all stored as strings.
 */
package com.zenlavex.rocket.bean;

public class DiySummaryInfo {
    public String hsqcount;
    public String story_desc;
    public String gsqcount;
    public String anfu_music_desc;
}
