/*
 * Serializable item with a title, picture URL, work id, update time, an integer iskoudai value and
 * a list of KouDaiGF entries.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiMingXingDetail implements Serializable{

    public String title;
    public String picture_url;
    public String work_id;
    public long updated_at;
    public int iskoudai;

    public List<KouDaiGF> cbsgf;

}
