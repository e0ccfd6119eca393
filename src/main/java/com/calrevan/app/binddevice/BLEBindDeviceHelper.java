/*
 * Sends Wi-Fi credentials to a device over Bluetooth LE using the BluFi protocol. start connects
 * to the scan result given to the constructor, and onConnected then asks for a 128-byte MTU, looks
 * up the BluFi service with its write and notify characteristics, enables notifications and only
 * then builds a BlufiClient and sends station-mode settings. The OKBLE listener methods pass write
 * and notify events into that client, so it must exist before such events arrive. A device status
 * of 0 is reported through BindDeviceListener.onBindSuccess with the scan result's MAC address.
 */
package com.calrevan.app.binddevice;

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

public class BLEBindDeviceHelper implements OKBLEDeviceListener {

    /**
     * Stores the credentials and the scan target, and registers the scan callback and this object
     * as listener on a new OKBLEDeviceImp; nothing connects until start is called.
     */
    public BLEBindDeviceHelper(Context context,BLEScanResult bleScanResult, String wifiSSID, String wifiPWD,String wifiBSSID) {
        this.bleScanResult=bleScanResult;
        this.wifiSSID = wifiSSID;
        this.wifiPWD=wifiPWD;
        this.wifiBSSID=wifiBSSID;
        scanManager=new OKBLEScanManager(context);
        scanManager.setScanCallBack(scanCallBack);

        okbleDevice=new OKBLEDeviceImp(context);
        okbleDevice.addDeviceListener(this);
    }

    private String wifiSSID,wifiPWD,wifiBSSID;

    OKBLEScanManager scanManager;
    OKBLEDeviceImp okbleDevice;

    /**
     * Removes the OKBLE device and closes the BluFi client if one was built; any exception from
     * close is swallowed so the field is still cleared.
     */
    public void destory(){
        okbleDevice.remove();
        if (mBlufiClient!=null){
            try {
                mBlufiClient.close();
            } catch (Exception e) {}
            mBlufiClient = null;
        }
    }

    private DeviceScanCallBack scanCallBack=new DeviceScanCallBack() {

        @Override
        public void onStartSuccess() {

        }

        @Override
        public void onFailed(int errorCode) {

        }

        // The first device whose advertised name contains "2.2" stops the scan and becomes the
        // connect target, so later results are not acted on.
        @Override
        public void onBLEDeviceScan(BLEScanResult bleScanResult, int size) {
            // getName is null for devices that advertise no name; returning here keeps the
            // contains check from throwing.
            if (bleScanResult.getBluetoothDevice().getName()==null)
                return;
            if (bleScanResult.getBluetoothDevice().getName().contains("2.2")){
                scanManager.stopScan();
                okbleDevice.setBleScanResult(bleScanResult);
                okbleDevice.connect(true);
            }
        }
    };

    /**
     * Connects straight to the constructor's scan result; the rest of the setup runs from
     * onConnected.
     */
    public void start(){
        okbleDevice.setBleScanResult(bleScanResult);
        okbleDevice.connect(true);
    }

    private BLEScanResult bleScanResult;
    @Override
    public void onConnected(String macAddress) {
        // The gatt is fetched up front because the callbacks below need it to find the service and
        // to build the BlufiClient; it is null if reflection fails.
        final BluetoothGatt gatt = getGatt();
        // All further setup waits in this callback until the negotiated MTU is known, because the
        // packet limit depends on it.
        okbleDevice.addChangeMTUOperation(128, new OKBLEOperation.ChangeMTUListener() {
            @Override
            public void onMtuChange(int mtu) {
                // If a client from an earlier connection exists, it is closed before a new one is
                // built.
                if (mBlufiClient!=null) {
                    mBlufiClient.close();
                }
                // Each BluFi packet must fit in one ATT write, which carries 3 bytes of header, so
                // the payload limit is mtu minus 3; a granted MTU of 128 gives 125 bytes.
                final int blufiPkgLenLimit = mtu - 3;
                ViseLog.e("onMtuChange:"+mtu);
                BluetoothGattService service = gatt.getService(UUID_SERVICE);
                ViseLog.e("service:"+service);
                // A missing service, write characteristic or notify characteristic each ends the
                // connection, since the BluFi client needs all three.
                if (service == null) {
                    okbleDevice.disConnect(true);
                    return;
                }

                writeCharact = service.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
                ViseLog.e("writeCharact:"+writeCharact);
                if (writeCharact == null) {
                    okbleDevice.disConnect(true);
                    return;
                }

                notifyCharact = service.getCharacteristic(UUID_NOTIFICATION_CHARACTERISTIC);
                ViseLog.e("notifyCharact:"+notifyCharact);
                if (notifyCharact == null) {
                    okbleDevice.disConnect(true);
                    return;
                }

                ViseLog.e("addNotifyOrIndicateOperation");
                // Notifications are enabled before the client exists, so device replies reach
                // onReceivedValue from the first configure packet on.
                okbleDevice.addNotifyOrIndicateOperation(UUID_NOTIFICATION_CHARACTERISTIC.toString(),true, new OKBLEOperation.NotifyOrIndicateOperationListener() {
                    @Override
                    public void onNotifyOrIndicateComplete() {
                        ViseLog.e("notify success");

                        // onReceivedValue and onWriteValue use mBlufiClient without a null check,
                        // so it is built here before configure sends anything.
                        mBlufiClient = new BlufiClient(gatt, writeCharact, notifyCharact, new BlufiCallbackMain());
                        // Caps each packet the client posts at the size computed from the MTU.
                        mBlufiClient.setPostPackageLengthLimit(blufiPkgLenLimit);
                        BlufiConfigureParams params=getParams();
                        // Sends the station-mode credentials; the result arrives in
                        // BlufiCallbackMain.
                        mBlufiClient.configure(params);
                    }

                    @Override
                    public void onExecuteSuccess(OKBLEOperation.OperationType type) {

                    }

                    @Override
                    public void onFail(int errorCode, String msg) {

                    }
                });
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType type) {

            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    @Override
    public void onDisconnected(String macAddress) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String macAddress, String uuid, boolean isSucc, boolean isEnable) {

    }

    /**
     * The data array is not passed on; the client gets only the gatt and the notify
     * characteristic, as in Android's GATT callback of the same name.
     */
    @Override
    public void onReceivedValue(String macAddress, String uuid, byte[] data) {
        mBlufiClient.onCharacteristicChanged(mBlufiClient.getBluetoothGatt(), notifyCharact);
    }

    @Override
    public void onWriteValue(String macAddress, String uuid, byte[] data, boolean isSucc) {
        // Each write is forwarded with the GATT success or failure code that matches isSucc.
        mBlufiClient.onCharacteristicWrite(mBlufiClient.getBluetoothGatt(), writeCharact,
                isSucc ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
    }

    @Override
    public void onReadValue(String macAddress, String uuid, byte[] data, boolean isSucc) {

    }

    @Override
    public void onReadBattery(String macAddress, int battery) {

    }

    // OKBLEDeviceImp does not expose its gatt, so it is read by reflection
    private BluetoothGatt getGatt(){
        // Reads the private field "mBluetoothGatt" by name, so it depends on OKBLEDeviceImp
        // keeping that field; on either reflection error the stack trace is printed and null is
        // returned.
        try {
            Field f= okbleDevice.getClass().getDeclaredField("mBluetoothGatt");
            f.setAccessible(true);
            BluetoothGatt mBluetoothGatt=(BluetoothGatt)f.get(okbleDevice);
            ViseLog.e(" BluetoothGatt:"+mBluetoothGatt);
            return mBluetoothGatt;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private BlufiClient mBlufiClient;
    /**
     * BluFi service and characteristic UUIDs from the library, used in onConnected to find the
     * channel on the device.
     */
    private final UUID UUID_SERVICE = BlufiParameter.UUID_SERVICE;
    private final UUID UUID_WRITE_CHARACTERISTIC = BlufiParameter.UUID_WRITE_CHARACTERISTIC;
    private final UUID UUID_NOTIFICATION_CHARACTERISTIC = BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC;

    /**
     * Set in onConnected and reused by onReceivedValue and onWriteValue when they pass events to
     * the client.
     */
    BluetoothGattCharacteristic writeCharact,notifyCharact;

    /**
     * Builds configure parameters from the stored SSID and password; the SSID goes as bytes from
     * ByteUtil while the password stays a String.
     */
    private BlufiConfigureParams getParams(){
        BlufiConfigureParams params = new BlufiConfigureParams();
        // station mode
        params.setOpMode(1);
        params.setStaSSIDBytes(ByteUtil.getBytesByString(wifiSSID));
        params.setStaPassword(wifiPWD);
        return params;
    }

    /**
     * Optional; when it is null a successful bind is not reported to anyone.
     */
    private BindDeviceListener bindDeviceListener;
    public void setBindDeviceListener(BindDeviceListener listener){
        this.bindDeviceListener=listener;
    }

    /**
     * Receives BluFi results; configure results are only logged, and only a device status of 0
     * reaches the listener.
     */
    private class BlufiCallbackMain extends BlufiCallback{
        @Override
        public void onConfigureResult(BlufiClient client, int status) {
            ViseLog.e("onConfigureResult:"+status);
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            ViseLog.e("onDeviceStatusResponse:"+status);
            // Status 0 counts as success: the listener gets the scan result's MAC address as
            // deviceID and an empty string as apEspMac; other statuses are only logged.
            if (status==0){
                ViseLog.e("配网成功");
                if (bindDeviceListener!=null){
                    bindDeviceListener.onBindSuccess(bleScanResult.getMacAddress(),"");
                }
            }
        }

    }
}
