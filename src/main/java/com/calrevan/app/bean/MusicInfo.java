/*
 * Serializable track record: two ids, title, url, cover, duration, update time and parent title.
 */
package com.calrevan.app.bean;

public class MusicInfo implements java.io.Serializable {
    public String ff_id;
    public String anfu_music_id;
    public String title;
    public String url;
    public String picture_url;//封面
    public String duration;
    public String updated_at;
    public String parentTitle;//父标题
}
