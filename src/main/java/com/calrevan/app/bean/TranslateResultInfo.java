package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class TranslateResultInfo {
    /**
     * 0 means unsaved; put assigns an id and writes it back here.
     */
    @Id
    public long id;//翻译id  使用objectbox autoId
    public String voiceUrl;//录音地址
    public String translatedText;//翻译后文本
    public String filePath;//合成后buffer地址（wav格式）
}
