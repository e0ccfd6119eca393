/*
 * Serializable collection record with titles, author, description, intro, two picture addresses,
 * update time and its list of KouDaiWork details.
 */
package com.calrevan.app.bean.teach.news.koudai;

import com.google.gson.annotations.SerializedName;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;

import java.io.Serializable;
import java.util.List;

public class KouDaiJXInfo implements Serializable {
    /**
     * Gson fills this from either "is_koudai" or "iskoudai", the reverse key order of the same
     * field in GFMingXing.
     */
    @SerializedName(value = "is_koudai",alternate = "iskoudai")
    public int is_koudai;
    public long jx_updated_at;
    public String jx_big_picture_url;
    public String jx_small_picture_url;
    public String jx_title;
    public String jx_all_title;

    public String jx_author;

    public String jx_description;
    public String jx_intro;
    public List<KouDaiWork> jx_detail;
}
