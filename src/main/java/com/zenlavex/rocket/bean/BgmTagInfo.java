/*
 * Describes a background-music category tag by cate_id, title and back_cate_id.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class BgmTagInfo implements Serializable {
    public String cate_id;
    public String title;
    public String back_cate_id;
}
