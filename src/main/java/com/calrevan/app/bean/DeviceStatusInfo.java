/*
 * Serializable device status snapshot: return status, signal, power, charging state and firmware
 * version.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class DeviceStatusInfo implements Serializable {

    public int ret_status;
    public int wifi_signal;
    public int power;
    public int charging_status;
    public String fw_version;
}
