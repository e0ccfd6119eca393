// Stand-in for EspTouch (com.espressif.iot.esptouch, lib-esptouch-android), which no registry here serves:
// network helpers for the Wi-Fi settings sent to the device.
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {
    /**
     * "aa:bb:cc:dd:ee:ff" gives the six bytes 0xaa 0xbb 0xcc 0xdd 0xee 0xff.
     */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }
}
