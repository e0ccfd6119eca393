// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: Bluetooth LE scanning through
// Android's BluetoothLeScanner, results handed to the DeviceScanCallBack.
package com.a1anwang.okble.client.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.a1anwang.okble.common.LogUtils;

public class OKBLEScanManager {
    private final BluetoothAdapter bluetoothAdapter;
    private DeviceScanCallBack scanCallBack;

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanCallBack != null) {
                scanCallBack.onBLEDeviceScan(new BLEScanResult(result.getDevice()), result.getRssi());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scanCallBack != null) {
                scanCallBack.onFailed(errorCode);
            }
        }
    };

    public OKBLEScanManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public void setScanCallBack(DeviceScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    /**
     * Starts an LE scan whose results go to the scan callback; without an enabled adapter or the
     * scan permission nothing is scanned.
     */
    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return;
        }
        try {
            scanner.startScan(leScanCallback);
        } catch (SecurityException e) {
            LogUtils.e("startScan: " + e.getMessage());
        }
    }

    /**
     * Stops this manager's LE scan; without an enabled adapter there is nothing to stop.
     */
    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(leScanCallback);
        } catch (SecurityException e) {
            LogUtils.e("stopScan: " + e.getMessage());
        }
    }

    /** The LE scanner of an enabled adapter, or null without one. */
    private BluetoothLeScanner scanner() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return null;
        }
        return bluetoothAdapter.getBluetoothLeScanner();
    }
}
