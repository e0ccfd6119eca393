/*
 * Describes a background-music track with its urls and metadata, plus an int bgmStartTime that
 * stays 0 unless a caller sets it.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class BgmInfo implements Serializable {
    public String id;
    public String title;
    public String type;
    public String picture_url;
    public String music_url;
    public String duration;
    public String updated_at;

    public String author;
    public String story_url;
    public String filesize;
    public String bitrate;

    public int bgmStartTime;
}
