/*
 * Serializable BGM category tag with its cate_id, back_cate_id and title.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class BgmTagInfo implements Serializable {

    public String cate_id;
    public String back_cate_id;
    public String title;

}
