/*
 * Serializable titled group of MusicInfo tracks under one collection title.
 */
package com.calrevan.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 音乐的合集
 */
public class MusicCollectionInfo implements Serializable {
    public List<MusicInfo> musicInfos;//音乐列表信息
    public String title;//音乐集合的标题
}
