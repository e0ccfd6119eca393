/*
 * Event pairing a device_pid with an isonline value, both set once. isonline is a String, not a
 * boolean, so receivers must compare its text.
 */
package com.calrevan.app.event;

public class DeviceOnlineStateChangedEvent {

    private String device_pid;
    private String isonline;

    public DeviceOnlineStateChangedEvent(String device_pid, String isonline) {
        this.device_pid = device_pid;
        this.isonline = isonline;
    }

    public String getDevice_pid() {
        return device_pid;
    }

    public String getIsonline() {
        return isonline;
    }
}
