/*
 * Serializable entry in a category section: title, intro, description, picture, work id and update
 * time.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;

public class KouDaiOtherCateDetail implements Serializable{
    public String description;
    public String intro;
    public String picture_url;
    public String title;
    public String work_id;
    public long updated_at;
}
