package com.calrevan.app.bean;

import java.io.Serializable;

public class VoiceEffectInfo implements Serializable {
    public float pitch;//音效 pitch
    /**
     * tempo is an int, unlike pitch and rate, so it holds no fraction.
     */
    public int tempo;//音效 tempo
    public float rate;//音效 rate
    public String title;//音效 title
    public String header_url;//封面图
}
