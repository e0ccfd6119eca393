// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: one Bluetooth LE device driven through
// Android's BluetoothGatt (connectGatt, service discovery, MTU request, notification enabling); GATT events are
// reported to the OKBLEDeviceListeners. Nothing succeeds without a real (or Robolectric-shadowed) GATT link.
package com.a1anwang.okble.client.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.a1anwang.okble.common.LogUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class OKBLEDeviceImp {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ERROR_NOT_CONNECTED = 1;
    private static final int ERROR_NOT_FOUND = 2;
    private static final int ERROR_REQUEST_REFUSED = 3;
    private static final int ERROR_DISCONNECTED = 4;

    private final Context context;
    private final List<OKBLEDeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    private BLEScanResult bleScanResult;
    // Read by reflection in the app (BLEBindDeviceHelper.getGatt), so the name must stay.
    private BluetoothGatt mBluetoothGatt;
    private boolean connected;
    private boolean autoReconnect;

    private OKBLEOperation.ChangeMTUListener pendingMtuListener;
    private OKBLEOperation.NotifyOrIndicateOperationListener pendingNotifyListener;
    private String pendingNotifyUuid;
    private boolean pendingNotifyEnable;
    private OKBLEOperation.OperationType pendingNotifyType;

    public OKBLEDeviceImp(Context context) {
        this.context = context;
    }

    public void addDeviceListener(OKBLEDeviceListener listener) {
        if (!deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    public void setBleScanResult(BLEScanResult bleScanResult) {
        this.bleScanResult = bleScanResult;
    }

    /**
     * Opens a GATT link to the scan result's device. onConnected follows once the link is up and
     * its services are discovered. Returns false when there is no device to connect to.
     */
    public synchronized boolean connect(boolean autoReconnect) {
        BluetoothDevice device = bleScanResult == null ? null : bleScanResult.getBluetoothDevice();
        if (device == null) {
            LogUtils.e("connect: no Bluetooth device set");
            return false;
        }
        if (mBluetoothGatt != null) {
            if (connected && device.equals(mBluetoothGatt.getDevice())) {
                return true;
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connected = false;
        }
        this.autoReconnect = autoReconnect;
        mBluetoothGatt = device.connectGatt(context, autoReconnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return mBluetoothGatt != null;
    }

    /**
     * Drops the link; onDisconnected follows from the GATT callback. With clearOperations the
     * operations still waiting for an answer fail at once.
     */
    public synchronized void disConnect(boolean clearOperations) {
        if (clearOperations) {
            failPendingOperations(ERROR_DISCONNECTED, "disconnected");
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Forgets the device: listeners and pending operations are dropped and the GATT link is
     * closed without further callbacks.
     */
    public synchronized void remove() {
        deviceListeners.clear();
        pendingMtuListener = null;
        pendingNotifyListener = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        connected = false;
    }

    public synchronized void addChangeMTUOperation(int mtu, OKBLEOperation.ChangeMTUListener listener) {
        if (mBluetoothGatt == null || !connected) {
            listener.onFail(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        pendingMtuListener = listener;
        if (!mBluetoothGatt.requestMtu(mtu)) {
            pendingMtuListener = null;
            listener.onFail(ERROR_REQUEST_REFUSED, "requestMtu refused");
        }
    }

    /**
     * Turns notifications (or indications, for a characteristic that only indicates) on or off by
     * writing the characteristic's client configuration descriptor.
     */
    public synchronized void addNotifyOrIndicateOperation(String characteristicUUID, boolean enable,
                                                          OKBLEOperation.NotifyOrIndicateOperationListener listener) {
        if (mBluetoothGatt == null || !connected) {
            listener.onFail(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(UUID.fromString(characteristicUUID));
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            listener.onFail(ERROR_NOT_FOUND, "characteristic or its configuration descriptor not found: " + characteristicUUID);
            return;
        }
        int properties = characteristic.getProperties();
        boolean indicate = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        byte[] value;
        if (!enable) {
            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            pendingNotifyType = indicate ? OKBLEOperation.OperationType.OperationType_Disable_Indicate
                    : OKBLEOperation.OperationType.OperationType_Disable_Notify;
        } else if (indicate) {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            pendingNotifyType = OKBLEOperation.OperationType.OperationType_Enable_Indicate;
        } else {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            pendingNotifyType = OKBLEOperation.OperationType.OperationType_Enable_Notify;
        }
        pendingNotifyListener = listener;
        pendingNotifyUuid = characteristicUUID;
        pendingNotifyEnable = enable;
        boolean started = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        if (started) {
            descriptor.setValue(value);
            started = mBluetoothGatt.writeDescriptor(descriptor);
        }
        if (!started) {
            pendingNotifyListener = null;
            listener.onFail(ERROR_REQUEST_REFUSED, "enabling notification refused");
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private void failPendingOperations(int code, String msg) {
        OKBLEOperation.ChangeMTUListener mtuListener = pendingMtuListener;
        OKBLEOperation.NotifyOrIndicateOperationListener notifyListener = pendingNotifyListener;
        pendingMtuListener = null;
        pendingNotifyListener = null;
        if (mtuListener != null) {
            mtuListener.onFail(code, msg);
        }
        if (notifyListener != null) {
            notifyListener.onFail(code, msg);
        }
    }

    private static String macOf(BluetoothGatt gatt) {
        return gatt.getDevice().getAddress();
    }

    private void receivedValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        for (OKBLEDeviceListener l : deviceListeners) {
            l.onReceivedValue(macOf(gatt), characteristic.getUuid().toString(), value);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (OKBLEDeviceImp.this) {
                    connected = false;
                    failPendingOperations(ERROR_DISCONNECTED, "disconnected, status " + status);
                    // Without auto-reconnect the link is released; with it Android reconnects the
                    // still open gatt by itself.
                    if (!autoReconnect && gatt == mBluetoothGatt) {
                        gatt.close();
                        mBluetoothGatt = null;
                    }
                }
                for (OKBLEDeviceListener l : deviceListeners) {
                    l.onDisconnected(macOf(gatt));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtils.e("service discovery failed, status " + status);
                gatt.disconnect();
                return;
            }
            synchronized (OKBLEDeviceImp.this) {
                connected = true;
            }
            for (OKBLEDeviceListener l : deviceListeners) {
                l.onConnected(macOf(gatt));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            OKBLEOperation.ChangeMTUListener listener;
            synchronized (OKBLEDeviceImp.this) {
                listener = pendingMtuListener;
                pendingMtuListener = null;
            }
            if (listener == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener.onMtuChange(mtu);
                listener.onExecuteSuccess(OKBLEOperation.OperationType.OperationType_Change_MTU);
            } else {
                listener.onFail(status, "change mtu failed");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            OKBLEOperation.NotifyOrIndicateOperationListener listener;
            String uuid;
            boolean enable;
            OKBLEOperation.OperationType type;
            synchronized (OKBLEDeviceImp.this) {
                listener = pendingNotifyListener;
                uuid = pendingNotifyUuid;
                enable = pendingNotifyEnable;
                type = pendingNotifyType;
                pendingNotifyListener = null;
            }
            if (listener == null) {
                return;
            }
            boolean success = status == BluetoothGatt.GATT_SUCCESS;
            if (success) {
                listener.onNotifyOrIndicateComplete();
                listener.onExecuteSuccess(type);
            } else {
                listener.onFail(status, "write of the client configuration descriptor failed");
            }
            for (OKBLEDeviceListener l : deviceListeners) {
                l.onNotifyOrIndicateComplete(macOf(gatt), uuid, success, enable);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            receivedValue(gatt, characteristic, characteristic.getValue());
        }

        // Android 13+ delivers the value here and no longer stores it in the characteristic; it is
        // stored so that readers of getValue() (BluFi) still see it.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            receivedValue(gatt, characteristic, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (OKBLEDeviceListener l : deviceListeners) {
                l.onWriteValue(macOf(gatt), characteristic.getUuid().toString(), characteristic.getValue(),
                        status == BluetoothGatt.GATT_SUCCESS);
            }
        }
    };
}
