/*
 * Serializable item of an other-category section: title, intro, description, picture URL, work id
 * and update time.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;

public class KouDaiOtherCateDetail implements Serializable{

    public String title;
    public String intro;
    public String description;
    public String picture_url;
    public String work_id;
    public long updated_at;


}
