// Stand-in for EspTouch (com.espressif.iot.esptouch, lib-esptouch-android), which no registry here serves:
// byte helpers for the Wi-Fi settings sent to the device.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    /**
     * The UTF-8 bytes of s, as the device expects SSID and password.
     */
    public static byte[] getBytesByString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
