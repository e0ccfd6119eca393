/*
 * Serializable tag entry with type, tag and an untyped tag_detail list, shared by its subclasses.
 */
package com.calrevan.app.bean.teach.news.cate;

import java.io.Serializable;
import java.util.List;

public class LeftBaseCateTagInfo implements Serializable {
    public String type;
    public String tag;
    public List tag_detail;
}
