// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: one scanned Bluetooth LE device.
package com.a1anwang.okble.client.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BLEScanResult implements Parcelable, Serializable {
    private final transient BluetoothDevice bluetoothDevice;
    private final String macAddress;

    public BLEScanResult(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        this.macAddress = bluetoothDevice.getAddress();
    }

    protected BLEScanResult(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        macAddress = in.readString();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeString(macAddress);
    }

    public static final Creator<BLEScanResult> CREATOR = new Creator<BLEScanResult>() {
        @Override
        public BLEScanResult createFromParcel(Parcel in) {
            return new BLEScanResult(in);
        }

        @Override
        public BLEScanResult[] newArray(int size) {
            return new BLEScanResult[size];
        }
    };
}
