/*
 * Describes a track that comes with lyrics: media urls, inline lrc_content and an lrc_url, plus
 * credits such as composer and lyricist. Every field is a string, including duration, filesize and
 * bitrate.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class LrcInfo implements Serializable {
    public String id;
    public String author;
    public String title;
    public String type;
    public String picture_url;
    public String music_url;
    public String duration;
    public String lrc_content;
    public String lrc_url;
    public String updated_at;
    public String filesize;
    public String bitrate;
    public String composer;
    public String lyricist;
    public String original_author;

}
