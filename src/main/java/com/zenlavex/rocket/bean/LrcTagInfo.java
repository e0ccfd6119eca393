/*
 * Describes a lyric category tag by cate_id and title.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class LrcTagInfo implements Serializable {
    public String cate_id;
    public String title;
}
