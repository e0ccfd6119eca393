/*
 * Lyrics track stored as an ObjectBox entity. dbID is the local key and id the server's string id,
 * and the lyrics are held both as lrc_url and as inline lrc_content.
 */
package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

@Entity
public class LrcInfo implements Serializable {

    @Id
    public long dbID;
    public String id;
    public String type;
    public String bitrate;
    public String filesize;
    public String title;
    public String lyricist;
    public String composer;
    public String original_author;
    public String author;
    public String duration;
    public String picture_url;
    public String music_url;
    public String lrc_url;
    public String lrc_content;
    public String updated_at;

}
