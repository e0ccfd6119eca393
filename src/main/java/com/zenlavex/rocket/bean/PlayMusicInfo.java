/*
 * Describes one track in a play list with its urls, lyrics text, title, category, duration,
 * author, created_at and filesize.
 */
package com.zenlavex.rocket.bean;

public class PlayMusicInfo {
    public String listdetail_id;
    public String url;
    public String lrc_content;
    public String header_url;
    public String title;
    public String cate_name;
    public String duration;
    public String author;
    public long created_at;
    public int filesize;
}
