/*
 * Serializable named section that holds a list of KouDaiMingXingDetail entries.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiMingXing implements Serializable{
    public String cate_name;
    public List<KouDaiMingXingDetail> detail;
}
