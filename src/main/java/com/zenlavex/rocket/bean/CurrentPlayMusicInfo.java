/*
 * Describes the track now playing in a list, with its list and detail ids, url, lyrics text, story
 * ids from both sources and a numeric created_at.
 */
package com.zenlavex.rocket.bean;

public class CurrentPlayMusicInfo {
    public int list_id;
    public String duration;
    public String author;
    public String url;
    public String listdetail_id;
    public String header_url;
    public String lrc_content;
    public String title;
    public int filesize;
    public String cate_name;
    public int sys_story_id;
    public int user_story_id;
    public int is_koudai;
    public long created_at;

}
