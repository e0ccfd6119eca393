/*
 * Serializable top category tile with its picture, update time and KouDaiJXInfo list; isMoreType
 * is true only when a positive drawable resource id has been set.
 */
package com.calrevan.app.bean.teach.news;

import com.google.gson.annotations.SerializedName;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;

import java.io.Serializable;
import java.util.List;

public class TopCateInfo implements Serializable {
    public String title;
    public String picture_url;
    public long updated_at;

    /**
     * Gson fills cate_id from the JSON key "click_paichu_id".
     */
    @SerializedName(value = "click_paichu_id")
    public String cate_id;

    public String paichu_koudai_id;

    public List<KouDaiJXInfo> click_jx;

    public int drawableResId;

    public boolean isMoreType() {
        return drawableResId>0;
    }
}
