/*
 * Describes a story background track much like BgmInfo. Gson fills music_url from the JSON key
 * story_url, so a key named music_url is not read into it.
 */
package com.zenlavex.rocket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoryBgmInfo implements Serializable {
    public String id;
    public String author;
    public String title;
    public String type;
    public String picture_url;
    @SerializedName("story_url")
    public String music_url;
    public String duration;
    public String updated_at;
    public String filesize;
    public String bitrate;

    public int bgmStartTime;
}
