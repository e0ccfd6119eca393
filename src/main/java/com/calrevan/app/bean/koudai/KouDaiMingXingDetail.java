/*
 * Serializable work entry with id, title, picture, an updated_at long and an iskoudai int, holding
 * its GFWork list in cbsgf.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiMingXingDetail implements Serializable {
    public String work_id;
    public String title;
    public long updated_at;
    public int iskoudai;
    public String picture_url;
    public List<GFWork> cbsgf;
}
