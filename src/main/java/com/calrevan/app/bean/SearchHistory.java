package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 用于保存搜索历史的实体
 */
@Entity
public class SearchHistory {
    /**
     * 0 until the first put, which writes the assigned id back.
     */
    @Id
    public long id;
    public String content;//比如音乐类型key  ----------------- 音乐/故事/彩铃/口袋故事 = "music"/"story"/"ringtone"/"koudai"  ，或者音频名称keyword
    public long lastUseTimeMillion;// 最后使用时间  用于排序



}
