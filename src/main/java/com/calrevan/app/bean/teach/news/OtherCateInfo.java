/*
 * Serializable section with a title, two id strings and two KouDaiJXInfo lists, main_jx and
 * more_jx.
 */
package com.calrevan.app.bean.teach.news;

import com.google.gson.annotations.SerializedName;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;

import java.io.Serializable;
import java.util.List;

public class OtherCateInfo implements Serializable {
    public String title;

    /**
     * cate_id is read from the JSON key "more_click_paichu_id", not from a key named cate_id.
     */
    @SerializedName(value = "more_click_paichu_id")
    public String cate_id;

    public String paichu_koudai_id;

    public List<KouDaiJXInfo> more_jx;

    public List<KouDaiJXInfo> main_jx;

}
