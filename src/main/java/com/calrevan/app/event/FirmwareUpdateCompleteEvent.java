/*
 * Event holding a device_pid and a new_version string, set once and read through getters. The
 * constructor takes the pid first and the version second.
 */
package com.calrevan.app.event;

public class FirmwareUpdateCompleteEvent {

    public FirmwareUpdateCompleteEvent(String pid, String newVersion) {
        this.device_pid = pid;
        this.new_version = newVersion;
    }

    private String new_version;
    private String device_pid;

    public String getNew_version() {
        return new_version;
    }

    public String getDevice_pid() {
        return device_pid;
    }
}
