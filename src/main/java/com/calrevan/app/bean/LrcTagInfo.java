/*
 * Serializable tag for lyrics: BaseTagInfo's fields plus a lyric category id.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

/**
 * 歌词标签
 */
public class LrcTagInfo extends BaseTagInfo implements Serializable {
    public String cate_id;//歌词种类

}
