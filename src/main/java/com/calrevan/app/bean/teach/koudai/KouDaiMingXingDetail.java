/*
 * Serializable entry with title, picture, work id, update time, an iskoudai int and its list of
 * GFWork audios.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiMingXingDetail implements Serializable{
    public int iskoudai;
    public long updated_at;
    public String picture_url;
    public String title;
    public String work_id;
    public List<GFWork> cbsgf;
}
