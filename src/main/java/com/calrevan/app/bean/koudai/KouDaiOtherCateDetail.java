/*
 * Serializable work summary with id, title, description, intro, picture URL and an updated_at
 * long.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;

public class KouDaiOtherCateDetail implements Serializable {
    public String work_id;
    public String title;
    public String description;
    public long updated_at;
    public String intro;
    public String picture_url;
}
