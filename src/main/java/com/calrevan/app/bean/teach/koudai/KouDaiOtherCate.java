/*
 * Serializable category section that pairs a category id and name with its list of detail entries.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiOtherCate implements Serializable{
    public String cate_id;
    public String cate_name;
    public List<KouDaiOtherCateDetail> detail;
}
