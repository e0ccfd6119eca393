/*
 * Serializable category record with its own and parent ids, name, icon, age scope, and work and
 * audio counts.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;

public class KouDaiCategoryDetail implements Serializable{
    public int parent;
    public String name;
    public String icon;
    public String age_scope;
    public int works_num;
    public int audios_num;
    public int id;
}
