/*
 * Event value holding one device_pid, fixed at construction and read through its getter.
 */
package com.calrevan.app.event;

public class DeviceMicChangedEvent {

    private String device_pid;

    public DeviceMicChangedEvent(String device_pid) {
        this.device_pid = device_pid;
    }

    public String getDevice_pid() {
        return device_pid;
    }
}
