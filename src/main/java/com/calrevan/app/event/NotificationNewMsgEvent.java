/*
 * Event holding one device_pid, set at construction and read through its getter.
 */
package com.calrevan.app.event;

public class NotificationNewMsgEvent {
    private String device_pid;

    public NotificationNewMsgEvent(String device_pid) {
        this.device_pid = device_pid;
    }

    public String getDevice_pid() {
        return device_pid;
    }
}
