/*
 * One audio of a work: id, name, type, duration, status and playback address; it is not
 * Serializable.
 */
package com.calrevan.app.bean.teach.koudai;

public class KouDaiWorkAudio {
    public String id;
    public String name;
    public int type;
    public int duration;
    public int status;
    public String play_url;
}
