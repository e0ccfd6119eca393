/*
 * Serializable category entry; isMoreType is true only when a positive drawable resource id has
 * been set on it.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;

public class KouDaiCategory implements Serializable{
    public String cate_id;
    public String title;
    public String picture_url;
    public long updated_at;
    public int drawableResId;

    public boolean isMoreType() {
        return drawableResId>0;
    }
}
