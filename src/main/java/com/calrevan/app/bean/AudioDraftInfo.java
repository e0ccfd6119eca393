/*
 * ObjectBox entity for an audio draft that links a file path to a BGM id and lyrics.
 */
package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

@Entity
public class AudioDraftInfo implements Serializable {

    @Id
    public long id;
    public String audioFilePath;
    public String bgmId;
    public String lrcId;
    public String lrcStr;
    public int type;
}
