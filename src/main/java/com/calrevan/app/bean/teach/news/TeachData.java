/*
 * Serializable top-level payload: the top category tiles, the other sections and the cbsgf list of
 * GFMingXing entries.
 */
package com.calrevan.app.bean.teach.news;

import com.calrevan.app.bean.teach.news.gf.GFMingXing;

import java.io.Serializable;
import java.util.List;

public class TeachData implements Serializable {
    public List<TopCateInfo> top;
    public List<OtherCateInfo> other;
    public List<GFMingXing> cbsgf;

}
