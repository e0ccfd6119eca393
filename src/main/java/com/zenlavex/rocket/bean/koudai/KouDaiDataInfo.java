/*
 * Serializable container for the top category list, one mingxing section and the other category
 * sections.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;
import java.util.List;

public class KouDaiDataInfo implements Serializable{

    public List<KouDaiCategory> top;
    public KouDaiMingXing mingxing;
    public List<KouDaiOtherCate> other;



}
