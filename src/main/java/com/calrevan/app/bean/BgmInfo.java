/*
 * Background-music track stored as an ObjectBox entity. The server's metadata is kept as plain
 * strings, and BgmInfoCursor and BgmInfo_ handle its storage.
 */
package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

@Entity
public class BgmInfo implements Serializable {

    //local database id; the server's id is kept in "id"
    @Id
    public long dbId;
    public String id;
    public String type;
    public String bitrate;
    public String filesize;
    public String title;
    public String author;
    public String duration;
    public String music_url;
    public String story_url;
    public String picture_url;
    public String updated_at;

    /*本地歌词开始播放的时间戳*/
    public int bgmStartTime;

}
