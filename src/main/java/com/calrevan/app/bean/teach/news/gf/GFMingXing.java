/*
 * Serializable entry with title, description, comment, picture, work id, update time and its list
 * of GFAudioInfo audios.
 */
package com.calrevan.app.bean.teach.news.gf;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GFMingXing implements Serializable {
    /**
     * Gson fills this int from either the key "iskoudai" or the key "is_koudai".
     */
    @SerializedName(value = "iskoudai",alternate = "is_koudai")
    public int iskoudai;
    public long updated_at;
    public String picture_url;
    public String title;
    public String work_id;
    public String description;
    public String comment;
    public List<GFAudioInfo> audioinfo;
}
