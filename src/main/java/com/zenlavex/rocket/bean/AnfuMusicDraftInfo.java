/*
 * Describes a locally saved music draft with its file path, creation time in two forms and a
 * delete-selection flag.
 */
package com.zenlavex.rocket.bean;

public class AnfuMusicDraftInfo {
    public long create_time_million;
    public String create_time;
    public String duration;
    public String title;
    public String filePath;

    public boolean deleteChecked;
}
