/*
 * One audio of a work: id, name, type, status, play URL and an integer duration.
 */
package com.calrevan.app.bean.koudai;

public class KouDaiWorkAudio {
    public String id;
    public String name;
    public int type;
    public String play_url;
    public int duration;
    public int status;
}
