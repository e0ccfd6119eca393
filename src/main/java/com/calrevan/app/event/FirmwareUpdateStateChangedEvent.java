/*
 * Event carrying a device_pid and leftSecond, an int count of seconds supplied by the sender. Both
 * are set once and exposed only through getters.
 */
package com.calrevan.app.event;

public class FirmwareUpdateStateChangedEvent {

    private String device_pid;
    private int leftSecond;

    public FirmwareUpdateStateChangedEvent(String device_pid, int leftSecond) {
        this.device_pid = device_pid;
        this.leftSecond = leftSecond;
    }

    public String getDevice_pid() {
        return device_pid;
    }

    public int getLeftSecond() {
        return leftSecond;
    }
}
