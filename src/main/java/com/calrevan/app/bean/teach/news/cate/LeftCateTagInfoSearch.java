/*
 * Tag entry that adds a search_title list of strings to the base fields.
 */
package com.calrevan.app.bean.teach.news.cate;

import java.util.List;

public class LeftCateTagInfoSearch extends LeftBaseCateTagInfo {

    public List<String> search_title;

}
