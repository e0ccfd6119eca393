/*
 * Adds nothing to LeftBaseCateTagInfo; only its class differs from the base.
 */
package com.calrevan.app.bean.teach.news.cate;

public class LeftCateTagInfoJX extends LeftBaseCateTagInfo {
}
