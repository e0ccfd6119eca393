/*
 * Serializable top-level data: one KouDaiMingXing group plus lists of KouDaiOtherCate groups and
 * KouDaiCategory entries.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiDataInfo implements Serializable {

    public KouDaiMingXing mingxing;
    public List<KouDaiOtherCate> other;
    public List<KouDaiCategory> top;
}
