/*
 * Groups top categories, other category sections and one mingxing section into a single
 * serializable payload.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiDataInfo implements Serializable {
    public List<KouDaiCategory> top;
    public List<KouDaiOtherCate> other;
    public KouDaiMingXing mingxing;
}
