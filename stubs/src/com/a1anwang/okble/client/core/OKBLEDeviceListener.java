// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: events of one connected Bluetooth LE device.
package com.a1anwang.okble.client.core;

public interface OKBLEDeviceListener {
    void onConnected(String macAddress);

    void onDisconnected(String macAddress);

    void onNotifyOrIndicateComplete(String macAddress, String uuid, boolean isSucc, boolean isEnable);

    void onReceivedValue(String macAddress, String uuid, byte[] value);

    void onWriteValue(String macAddress, String uuid, byte[] value, boolean isSucc);

    void onReadValue(String macAddress, String uuid, byte[] value, boolean isSucc);

    void onReadBattery(String macAddress, int battery);
}
