/*
 * Serializable section that pairs a category name with its list of detail items.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiMingXing implements Serializable{

     public String cate_name;
     public List<KouDaiMingXingDetail> detail;


}
