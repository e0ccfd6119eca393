/*
 * Serializable work record with its audios, categories, age range and texts, filled by Gson from
 * either of two JSON key sets for id and name.
 */
package com.calrevan.app.bean.teach.koudai;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KouDaiWork implements Serializable {
    /**
     * Gson fills id from the key "id" or from "jx_detail_id", and name from "name" or
     * "jx_detail_title", so both payload shapes map onto this class.
     */
    @SerializedName(value = "id", alternate = {"jx_detail_id"})
    public String id;

    @SerializedName(value = "name", alternate = {"jx_detail_title"})
    public String name;

    public String jx_all_title;
    public String intro;
    public String icon;
    public int status;
    public String comment;
    public int age_from;
    public int age_to;
    public List<KouDaiWorkAudio> audios;
    public List<KouDaiCategoryDetail> cats;
    public String terms;
    public String description;

    /**
     * These have no annotation and default to false and 0 when the JSON has no keys with these
     * names.
     */
    public boolean isJxInfo;
    public int jxIndex;
}
