// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: receives Bluetooth LE scan results.
package com.a1anwang.okble.client.scan;

public interface DeviceScanCallBack {
    void onBLEDeviceScan(BLEScanResult bleScanResult, int rssi);

    void onFailed(int code);

    void onStartSuccess();
}
