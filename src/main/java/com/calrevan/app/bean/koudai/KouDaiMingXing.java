/*
 * Serializable group pairing a category name with its list of KouDaiMingXingDetail items.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiMingXing implements Serializable {
    public String cate_name;
    public List<KouDaiMingXingDetail> detail;

}
