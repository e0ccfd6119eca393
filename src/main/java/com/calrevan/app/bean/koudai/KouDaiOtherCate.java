/*
 * Serializable category group: an id and name with a list of KouDaiOtherCateDetail works.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiOtherCate implements Serializable {

    public String cate_id;
    public String cate_name;
    public List<KouDaiOtherCateDetail> detail;
}
