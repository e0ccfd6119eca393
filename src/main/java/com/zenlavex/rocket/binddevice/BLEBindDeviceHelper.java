/*
 * Puts a BLE device onto a WiFi network with the BluFi protocol over an OKBLE connection. start
 * connects to the given scan result. onConnected then asks for a larger MTU, finds the BluFi
 * service with its write and notify characteristics, and turns on notifications. Only after that
 * does it build a BlufiClient, which sends the station-mode SSID and password. The OKBLE write and
 * notify events go on to that client through the listener overrides, and a device status of zero
 * reports success to the BindDeviceListener. destory frees the connection and the client.
 */
package com.zenlavex.rocket.binddevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiStatusResponse;

import com.a1anwang.okble.client.core.OKBLEDeviceImp;
import com.a1anwang.okble.client.core.OKBLEDeviceListener;
import com.a1anwang.okble.client.core.OKBLEOperation;
import com.a1anwang.okble.client.scan.BLEScanResult;
import com.a1anwang.okble.client.scan.DeviceScanCallBack;
import com.a1anwang.okble.client.scan.OKBLEScanManager;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * 用来绑定设备到WiFi上
 */

public class BLEBindDeviceHelper implements OKBLEDeviceListener {

    private BLEScanResult bleScanResult;
    private String wifiSSID;
    private String wifiPWD;
    private String wifiBSSID;
    /**
     * Created only at the end of the onConnected chain. onReceivedValue and onWriteValue hand
     * their events to it.
     */
    private BlufiClient mBlufiClient;
    private BindDeviceListener bindDeviceListener;

    /**
     * Stores the credentials and prepares the scanner and device without connecting. It registers
     * this object as the device listener, so connection, write and notify events reach the
     * overrides below.
     */
    public BLEBindDeviceHelper(Context context, BLEScanResult bleScanResult, String wifiSSID, String wifiPWD, String wifiBSSID) {
        this.bleScanResult = bleScanResult;
        this.wifiSSID = wifiSSID;
        this.wifiPWD = wifiPWD;
        this.wifiBSSID = wifiBSSID;

        scanManager = new OKBLEScanManager(context);
        scanManager.setScanCallBack(scanCallBack);
        okbleDevice = new OKBLEDeviceImp(context);
        okbleDevice.addDeviceListener(this);

    }

    /**
     * Removes the OKBLE device and closes any BluFi client. Errors from close are swallowed so
     * teardown always ends with mBlufiClient set to null.
     */
    public void destory() {
        okbleDevice.remove();

        if (mBlufiClient != null) {
            try {
                mBlufiClient.close();
            } catch (Exception e) {

            }

            mBlufiClient = null;
        }
    }

    /**
     * Sets the target device and then connects. All later setup runs from onConnected.
     */
    public void start() {
        okbleDevice.setBleScanResult(bleScanResult);
        okbleDevice.connect(true);

    }

    private DeviceScanCallBack scanCallBack = new DeviceScanCallBack() {
        @Override
        public void onStartSuccess() {
        }

        @Override
        public void onFailed(int errorCode) {

        }

        @Override
        public void onBLEDeviceScan(BLEScanResult device, int rssi) {
            // Takes only devices whose advertised name contains "2.2". It stops scanning first,
            // then connects to that device the same way start does.
            if (device.getBluetoothDevice().getName() != null && device.getBluetoothDevice().getName().contains("2.2")) {
                scanManager.stopScan();
                okbleDevice.setBleScanResult(device);
                okbleDevice.connect(true);
            }
        }
    };


    @Override
    public void onConnected(final String deviceTAG) {

        // The raw BluetoothGatt, read by reflection, is captured here because the later MTU and
        // notify callbacks need it for the service lookup and for the BlufiClient.
        final BluetoothGatt gatt = getGatt();
        // Asks for an MTU of 128. All BluFi setup waits for the negotiated value, because the
        // packet limit comes from it.
        okbleDevice.addChangeMTUOperation(128, new OKBLEOperation.ChangeMTUListener() {
            @Override
            public void onMtuChange(int mtu) {
                // A client left over from an earlier connection is closed before a new one is
                // built.
                if (mBlufiClient != null) {
                    mBlufiClient.close();
                }
                // Three bytes of each ATT packet are header, so a negotiated MTU of 128 leaves 125
                // bytes for each BluFi packet.
                final int blufiPkgLenLimit = mtu - 3;

                ViseLog.e("onMtuChange:" + mtu);

                BluetoothGattService service = gatt.getService(UUID_SERVICE);
                ViseLog.e("service:" + service);
                // If the BluFi service or either characteristic is missing, the link is dropped
                // and setup stops here.
                if (null == service) {
                    okbleDevice.disConnect(true);
                    return;
                }

                writeCharact = service.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
                ViseLog.e("writeCharact:" + writeCharact);
                if (writeCharact == null) {
                    okbleDevice.disConnect(true);
                    return;
                }

                notifyCharact = service.getCharacteristic(UUID_NOTIFICATION_CHARACTERISTIC);
                ViseLog.e("notifyCharact:" + notifyCharact);
                if (notifyCharact == null) {
                    okbleDevice.disConnect(true);
                    return;
                }

                ViseLog.e("addNotifyOrIndicateOperation");
                // Notifications are turned on before the client exists, so the device's replies to
                // configure arrive through onReceivedValue.
                okbleDevice.addNotifyOrIndicateOperation(UUID_NOTIFICATION_CHARACTERISTIC.toString(), true, new OKBLEOperation.NotifyOrIndicateOperationListener() {
                    @Override
                    public void onNotifyOrIndicateComplete() {

                        ViseLog.e("notify success");
                        // The client is built last so that it gets the gatt, both characteristics
                        // and the packet limit found above. configure then sends the WiFi settings
                        // at once.
                        mBlufiClient = new BlufiClient(gatt, writeCharact, notifyCharact, new BlufiCallbackMain());
                        mBlufiClient.setPostPackageLengthLimit(blufiPkgLenLimit);
                        BlufiConfigureParams params = getParams();
                        mBlufiClient.configure(params);
                    }


                    @Override
                    public void onExecuteSuccess(OKBLEOperation.OperationType type) {

                    }

                    @Override
                    public void onFail(int errorCode, String errorInfo) {

                    }


                });
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType type) {

            }

            @Override
            public void onFail(int errorCode, String errorInfo) {

            }

        });
    }


    /**
     * Receives BluFi results. The configure result is only logged, while the device status decides
     * whether success is reported.
     */
    private class BlufiCallbackMain extends BlufiCallback {
        @Override
        public void onConfigureResult(BlufiClient client, int status) {

            ViseLog.e("onConfigureResult:" + status);
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {

            ViseLog.e("onDeviceStatusResponse:" + status);
            // Only status 0 counts as success. The listener gets the MAC address from the scan
            // result given at construction and an empty WiFi node. Other statuses give no
            // callback.
            if (status == 0) {
                ViseLog.e("配网成功");
                if (bindDeviceListener != null) {
                    bindDeviceListener.onBindSuccess(bleScanResult.getMacAddress(), "");
                }
            }
        }

    }

    @Override
    public void onDisconnected(String deviceTAG) {
    }

    @Override
    public void onReadBattery(String deviceTAG, int battery) {

    }

    @Override
    public void onReceivedValue(String deviceTAG, String uuid, byte[] data) {
        // The received bytes are not passed on. The client gets only the gatt and the notify
        // characteristic.
        mBlufiClient.onCharacteristicChanged(mBlufiClient.getBluetoothGatt(), notifyCharact);
    }

    @Override
    public void onWriteValue(String deviceTAG, String uuid, byte[] data, boolean isSuccess) {
        // Passes each write completion to the BluFi client with a status matching the write result.
        mBlufiClient.onCharacteristicWrite(mBlufiClient.getBluetoothGatt(), writeCharact, isSuccess ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
    }


    @Override
    public void onReadValue(String deviceTAG, String uuid, byte[] data, boolean isSuccess) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String deviceTAG, String uuid, boolean isNotify, boolean isSuccess) {
    }


    OKBLEScanManager scanManager;
    OKBLEDeviceImp okbleDevice;

    BluetoothGattCharacteristic writeCharact;
    BluetoothGattCharacteristic notifyCharact;


    /**
     * These UUIDs come from the BluFi library, so the lookups in onConnected match the BluFi
     * service layout.
     */
    private final UUID UUID_SERVICE = BlufiParameter.UUID_SERVICE;
    /**
     * Characteristic UUID of blufi service
     */
    private final UUID UUID_WRITE_CHARACTERISTIC = BlufiParameter.UUID_WRITE_CHARACTERISTIC;

    /**
     * Characteristic UUID of blufi service
     */
    private final UUID UUID_NOTIFICATION_CHARACTERISTIC = BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC;

    /**
     * Reads OKBLEDeviceImp's private mBluetoothGatt field by reflection. It returns null if the
     * field is missing or cannot be accessed.
     */
    private BluetoothGatt getGatt() {
        try {
            Field mBluetoothGattField = okbleDevice.getClass().getDeclaredField("mBluetoothGatt");
            mBluetoothGattField.setAccessible(true);
            BluetoothGatt mBluetoothGatt = (BluetoothGatt) mBluetoothGattField.get(okbleDevice);
            ViseLog.e(" BluetoothGatt:" + mBluetoothGatt);
            return mBluetoothGatt;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds station-mode parameters: the SSID as bytes from ByteUtil and the password as a
     * string.
     */
    private BlufiConfigureParams getParams() {
        BlufiConfigureParams params = new BlufiConfigureParams();
        int deviceMode = 1; // station mode
        params.setOpMode(deviceMode);
        byte[] ssidBytes = ByteUtil.getBytesByString(wifiSSID);
        params.setStaSSIDBytes(ssidBytes);
        params.setStaPassword(wifiPWD);
        return params;
    }

    /**
     * Set this before start so that the success in onDeviceStatusResponse has a listener. With
     * none set, success is only logged.
     */
    public void setBindDeviceListener(BindDeviceListener bindDeviceListener) {
        this.bindDeviceListener = bindDeviceListener;
    }
}
