/*
 * Serializable record of one audio item: its id, duration as text, playback address, author and
 * title.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;

public class GFWork implements Serializable {
    public String audio_id;
    public String duration;
    public String play_url;
    public String author;
    public String title;
}
