/*
 * Serializable category entry holding a title, id, picture URL and update time. A positive
 * drawable id marks a local "more" item.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;

public class KouDaiCategory implements Serializable {

     public String title;
     public String cate_id;
     public String picture_url;
     public long updated_at;


     public int drawableResId; //当此项值大于0时，为自定义的`更多`项

     public boolean isMoreType() {
          return drawableResId > 0;
     }
}
