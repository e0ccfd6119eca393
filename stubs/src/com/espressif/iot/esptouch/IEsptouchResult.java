// Stand-in for EspTouch (com.espressif.iot.esptouch, lib-esptouch-android), which no registry here serves:
// the answer of one device to an EspTouch run.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /**
     * Whether a device answered.
     */
    boolean isSuc();

    /**
     * The answering device's MAC address, e.g. "18fe34a1b2c3".
     */
    String getBssid();

    /**
     * Whether the run was stopped by EsptouchTask.interrupt before a device answered.
     */
    boolean isCancelled();

    /**
     * The address the device got on the Wi-Fi network.
     */
    InetAddress getInetAddress();
}
