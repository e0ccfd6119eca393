/*
 * ObjectBox entity that stores a voice url, translated text and a file path under a long id.
 */
package com.zenlavex.rocket.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class TranslateResultInfo {
    @Id
    public long id;
    public String voiceUrl;
    public String translatedText;
    public String filePath;
}
