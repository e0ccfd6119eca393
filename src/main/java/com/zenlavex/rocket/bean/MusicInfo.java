/*
 * Describes a music item with its picture, title, duration, id, url and update time, plus a
 * parentTitle.
 */
package com.zenlavex.rocket.bean;

//picture_url-图片,title-歌名,duration-时长,anfu_music_id-安抚音乐id,updated_at
public class MusicInfo {
    public String picture_url;
    public String title;
    public String duration;
    public String anfu_music_id;
    public String parentTitle;
    public String url;
    public String updated_at;
}
