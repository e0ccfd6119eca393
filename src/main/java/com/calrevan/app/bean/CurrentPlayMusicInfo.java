/*
 * Flat holder for one track's fields: list and entry ids, title, author, URL and duration. Story
 * ids, the koudai_ fields, juhe* display strings, a created_at time and lyrics content sit
 * alongside them.
 */
package com.calrevan.app.bean;

/**
 * 当前播放音乐的信息
 */
public class CurrentPlayMusicInfo {
    public int list_id;
    public String listdetail_id;
    public String title;
    public String author;
    public String url;
    public String duration;
    public String cate_name;
    public String header_url;
    public int filesize;
    public int user_story_id;
    public int sys_story_id;
    public int is_koudai;
    public String koudai_audio_id;
    public String koudai_work_id;
    public String koudai_audio_url;
    public String juheHeaderUrl;
    public String juheListTitle;
    public String juheAudioTitle;

    public long created_at;
    public String lrc_content;

}
