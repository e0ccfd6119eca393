package com.calrevan.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoryBgmInfo implements Serializable {
    /**
     *{
     * 	"id": 1,
     * 	"picture_url": "picture_url",
     * 	"bitrate": "bitrate",
     * 	"type": "type",
     * 	"filesize": 23456,
     * 	"duration": 30000,
     * 	"author": "author",
     * 	"updated_at": "2014-04-12 16:12:21",
     * 	"title": "title",
     * 	"bgmStartTime": 0
     * }
     * */
    public String id;

    public String picture_url;
    public String bitrate;
    public String type;
    public String filesize;
    public String duration;
    public String author;
    public String updated_at;
    public String title;
    /**
     * The JSON key is story_url. The field can be renamed freely, but the annotation value must
     * stay.
     */
    @SerializedName("story_url")
    public String music_url;
    /**
     * Stays 0 when the key is absent.
     */
    public int bgmStartTime;
}
