/*
 * Serializable category entry; isMoreType returns true only when drawableResId is positive, so the
 * default of 0 marks a normal entry.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;

public class KouDaiCategory implements Serializable {
    public String cate_id;
    public String title;
    public String picture_url;
    public long updated_at;

    public int drawableResId;

    public boolean isMoreType(){
        return drawableResId > 0;
    }
}
