/*
 * Event value holding the device_pid of a device whose chat background image changed, fixed at
 * construction.
 */
package com.calrevan.app.event;

public class ChatBgImageChangedEvent {

    private String device_pid;

    public ChatBgImageChangedEvent(String device_pid) {
        this.device_pid = device_pid;
    }

    public String getDevice_pid() {
        return device_pid;
    }
}
