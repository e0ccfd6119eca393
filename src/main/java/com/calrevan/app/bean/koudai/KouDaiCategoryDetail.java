/*
 * Serializable category record with id, parent id, work and audio counts and age scope; KouDaiWork
 * lists these in cats.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;

public class KouDaiCategoryDetail implements Serializable {
    public int id;
    public String name;
    public String icon;
    public int parent;
    public int works_num;
    public int audios_num;
    public String age_scope;
}
