/*
 * Serializable left-column category with a title, picture_url, picture_unclick_url and its list of
 * tag entries.
 */
package com.calrevan.app.bean.teach.news.cate;

import java.io.Serializable;
import java.util.List;

public class LeftCateInfo implements Serializable {
    public String title;
    public String picture_url;
    public String picture_unclick_url;
    public List<LeftBaseCateTagInfo> info;
}
