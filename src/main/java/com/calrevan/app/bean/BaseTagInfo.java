package com.calrevan.app.bean;

import java.io.Serializable;

/**
 * Serializable tag holding only a title, which the second constructor can set.
 */
public class BaseTagInfo implements Serializable {

    public String title;

    public BaseTagInfo() {
    }

    public BaseTagInfo(String title) {
        this.title = title;
    }
}
