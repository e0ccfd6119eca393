/*
 * Mutable event whose device_pid is set in the constructor, while every anfu_* field starts at
 * zero or null. The sender must assign those public fields after construction.
 */
package com.calrevan.app.event;

public class DeviceAnfuStateChangedEvent {

    public String device_pid;

    public DeviceAnfuStateChangedEvent(String device_pid) {
        this.device_pid = device_pid;
    }

    public String getDevice_pid() {
        return device_pid;
    }

    public int anfu_status;
    public int anfu_music_flag;
    public int anfu_music_id;
    public String anfu_music_name;
    public int anfu_music_timer;
    public int anfu_volume;
    public int anfu_light_flag;
    public int anfu_light_color;
    public int anfu_light_brightness;
    public int anfu_light_timer;
}
