/*
 * Snapshot of playback state: type, status, repeat type, a left type and time, an online flag, the
 * active list and the current track's details. All the numeric codes are stored as plain ints.
 */
package com.zenlavex.rocket.bean;

public class PlayStateInfo {
    public int playtype;
    public int playstatus;
    public int playrepeattype;
    public int lefttype;
    public int lefttime;
    public int isonline;

    public int list_id;
    public String listname;


    public int is_koudai;
    public String cate_name;
    public int listdetail_id;

    public String url;
    public String lrc_content;
    public String header_url;
    public String title;

    public String duration;
    public long created_at;
}
