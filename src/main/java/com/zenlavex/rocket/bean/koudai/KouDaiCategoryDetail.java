/*
 * Serializable category detail item: id, title, intro, picture URL, update time and a numeric
 * description.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;

public class KouDaiCategoryDetail implements Serializable {

     public String koudai_id;
     public String title;
     public String intro;
     public String picture_url;
     public int updated_at;
     public long description;

}
