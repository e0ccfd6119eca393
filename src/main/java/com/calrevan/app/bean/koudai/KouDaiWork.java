/*
 * Work record in search data, with status, an age_from and age_to range, its category list and the
 * audios whose entries carry play URLs.
 */
package com.calrevan.app.bean.koudai;

import java.util.List;

public class KouDaiWork {
    public String id;
    public String name;
    public String intro;
    public String description;
    public int status;
    public int age_from;
    public int age_to;
    public String icon;
    public String comment;
    public String terms;
    public List<KouDaiCategoryDetail> cats;
    public List<KouDaiWorkAudio> audios;
}
