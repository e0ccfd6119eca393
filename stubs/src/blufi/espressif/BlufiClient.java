// Stand-in for BluFi 1.x (blufi.espressif, lib-blufi-android), which no registry here serves. It speaks a plain
// form of the BluFi framing over the given GATT link, without encryption or checksums:
//   frame = [type][frameCtrl][sequence][dataLength][data...], type = (subType << 2) | packageType
//   packageType 0 = control, 1 = data; frameCtrl 0x10 = more fragments follow, and then the data starts with
//   the 2-byte little-endian length of the whole remaining payload; sequence counts the phone's frames from 0.
// configure() writes, one frame per write, waiting for each onCharacteristicWrite: control 2 (op mode, 1 byte),
// then for station modes data 2 (station SSID), data 3 (station password, UTF-8) and control 3 (connect to the
// access point). The device answers on the notify characteristic, fed in through onCharacteristicChanged, with
// data 15 (Wi-Fi connection state: op mode, station state (0 = connected), soft AP connection count).
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiStatusResponse;

public class BlufiClient {
    private static final int PACKAGE_CTRL = 0;
    private static final int PACKAGE_DATA = 1;
    private static final int CTRL_SUBTYPE_SET_OP_MODE = 2;
    private static final int CTRL_SUBTYPE_CONNECT_WIFI = 3;
    private static final int DATA_SUBTYPE_STA_SSID = 2;
    private static final int DATA_SUBTYPE_STA_PASSWORD = 3;
    private static final int DATA_SUBTYPE_WIFI_CONNECTION_STATE = 15;
    private static final int FRAME_CTRL_FRAG = 0x10;
    private static final int HEADER_LENGTH = 4;
    private static final int FRAG_LENGTH_BYTES = 2;
    // Header, fragment length and at least one payload byte must fit in a packet.
    private static final int MIN_PACKAGE_LENGTH = HEADER_LENGTH + FRAG_LENGTH_BYTES + 1;

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final BlufiCallback callback;

    // 20 bytes fit the default ATT MTU of 23.
    private int packageLengthLimit = 20;
    private int sendSequence;
    private final LinkedList<byte[]> pendingPackets = new LinkedList<>();
    private boolean configuring;
    private boolean closed;
    private final ByteArrayOutputStream receivedFragments = new ByteArrayOutputStream();

    public BlufiClient(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
                       BluetoothGattCharacteristic notifyCharacteristic, BlufiCallback callback) {
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
        this.notifyCharacteristic = notifyCharacteristic;
        this.callback = callback;
    }

    /**
     * Longest packet written at once, e.g. MTU - 3.
     */
    public synchronized void setPostPackageLengthLimit(int lengthLimit) {
        packageLengthLimit = Math.max(lengthLimit, MIN_PACKAGE_LENGTH);
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    /**
     * Sends the Wi-Fi settings; onConfigureResult follows once every packet is written.
     */
    public void configure(BlufiConfigureParams params) {
        boolean started = false;
        synchronized (this) {
            if (!closed && gatt != null && writeCharacteristic != null) {
                pendingPackets.clear();
                int opMode = params.getOpMode();
                addFrame(PACKAGE_CTRL, CTRL_SUBTYPE_SET_OP_MODE, new byte[]{(byte) opMode});
                if (opMode == 1 || opMode == 3) {
                    byte[] ssid = params.getStaSSIDBytes() == null ? new byte[0] : params.getStaSSIDBytes();
                    String password = params.getStaPassword() == null ? "" : params.getStaPassword();
                    addFrame(PACKAGE_DATA, DATA_SUBTYPE_STA_SSID, ssid);
                    addFrame(PACKAGE_DATA, DATA_SUBTYPE_STA_PASSWORD, password.getBytes(StandardCharsets.UTF_8));
                    addFrame(PACKAGE_CTRL, CTRL_SUBTYPE_CONNECT_WIFI, new byte[0]);
                }
                configuring = true;
                started = true;
            }
        }
        if (!started) {
            callback.onConfigureResult(this, BlufiCallback.STATUS_FAILURE);
            return;
        }
        writeNext();
    }

    /**
     * To be called with the GATT write confirmations; sends the next packet.
     */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (writeCharacteristic == null || characteristic == null
                || !writeCharacteristic.getUuid().equals(characteristic.getUuid())) {
            return;
        }
        synchronized (this) {
            if (!configuring) {
                return;
            }
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            finishConfigure(BlufiCallback.STATUS_FAILURE);
            return;
        }
        writeNext();
    }

    /**
     * To be called with the device's notifications; reads the characteristic's current value.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (notifyCharacteristic == null || characteristic == null
                || !notifyCharacteristic.getUuid().equals(characteristic.getUuid())) {
            return;
        }
        byte[] value = characteristic.getValue();
        if (value == null || value.length < HEADER_LENGTH) {
            return;
        }
        int type = value[0] & 0xff;
        int frameCtrl = value[1] & 0xff;
        int dataLength = Math.min(value[3] & 0xff, value.length - HEADER_LENGTH);
        byte[] payload;
        synchronized (this) {
            if (closed) {
                return;
            }
            if ((frameCtrl & FRAME_CTRL_FRAG) != 0) {
                if (dataLength > FRAG_LENGTH_BYTES) {
                    receivedFragments.write(value, HEADER_LENGTH + FRAG_LENGTH_BYTES, dataLength - FRAG_LENGTH_BYTES);
                }
                return;
            }
            receivedFragments.write(value, HEADER_LENGTH, dataLength);
            payload = receivedFragments.toByteArray();
            receivedFragments.reset();
        }
        int packageType = type & 0x03;
        int subType = type >> 2;
        if (packageType == PACKAGE_DATA && subType == DATA_SUBTYPE_WIFI_CONNECTION_STATE) {
            if (payload.length < 3) {
                callback.onDeviceStatusResponse(this, BlufiCallback.STATUS_FAILURE, null);
                return;
            }
            BlufiStatusResponse response = new BlufiStatusResponse(payload[0] & 0xff, payload[1] & 0xff, payload[2] & 0xff);
            callback.onDeviceStatusResponse(this, BlufiCallback.STATUS_SUCCESS, response);
        }
    }

    /**
     * Stops this client: unsent packets are dropped and later events ignored. The GATT link
     * belongs to the caller and stays open.
     */
    public synchronized void close() {
        closed = true;
        configuring = false;
        pendingPackets.clear();
        receivedFragments.reset();
    }

    private void writeNext() {
        boolean written;
        synchronized (this) {
            if (closed || !configuring) {
                return;
            }
            byte[] packet = pendingPackets.poll();
            if (packet == null) {
                configuring = false;
                written = true;
            } else {
                writeCharacteristic.setValue(packet);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                written = gatt.writeCharacteristic(writeCharacteristic);
                if (written) {
                    return;
                }
            }
        }
        finishConfigure(written ? BlufiCallback.STATUS_SUCCESS : BlufiCallback.STATUS_FAILURE);
    }

    private void finishConfigure(int status) {
        synchronized (this) {
            configuring = false;
            pendingPackets.clear();
        }
        callback.onConfigureResult(this, status);
    }

    /**
     * Queues one frame, split into fragments when it does not fit in a packet.
     */
    private void addFrame(int packageType, int subType, byte[] data) {
        int type = (subType << 2) | packageType;
        int maxData = packageLengthLimit - HEADER_LENGTH;
        int offset = 0;
        while (data.length - offset > maxData) {
            int remaining = data.length - offset;
            int chunk = maxData - FRAG_LENGTH_BYTES;
            byte[] packet = new byte[HEADER_LENGTH + FRAG_LENGTH_BYTES + chunk];
            packet[0] = (byte) type;
            packet[1] = (byte) FRAME_CTRL_FRAG;
            packet[2] = (byte) sendSequence++;
            packet[3] = (byte) (FRAG_LENGTH_BYTES + chunk);
            packet[4] = (byte) (remaining & 0xff);
            packet[5] = (byte) ((remaining >> 8) & 0xff);
            System.arraycopy(data, offset, packet, HEADER_LENGTH + FRAG_LENGTH_BYTES, chunk);
            pendingPackets.add(packet);
            offset += chunk;
        }
        int length = data.length - offset;
        byte[] packet = new byte[HEADER_LENGTH + length];
        packet[0] = (byte) type;
        packet[1] = 0;
        packet[2] = (byte) sendSequence++;
        packet[3] = (byte) length;
        System.arraycopy(data, offset, packet, HEADER_LENGTH, length);
        pendingPackets.add(packet);
    }
}
