/*
 * Serializable audio record: id, duration as text, playback address, author and title.
 */
package com.calrevan.app.bean.teach.news.gf;

import java.io.Serializable;

public class GFAudioInfo implements Serializable {
    public String audio_id;
    public String duration;
    public String play_url;
    public String author;
    public String title;
}
