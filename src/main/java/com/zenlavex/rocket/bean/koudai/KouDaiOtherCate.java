/*
 * Serializable category section holding an id, a name and the detail items listed under it.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiOtherCate implements Serializable{

    public String cate_id;
    public String cate_name;
    public List<KouDaiOtherCateDetail> detail;


}
