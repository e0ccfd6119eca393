// Stand-in for a device that takes its Wi-Fi settings from the phone by SmartConfig (EspTouch) or over Bluetooth LE
// (BluFi). It knows one network (SSID and password): settings naming that network, whose password ends with that
// password, let it join; it then checks in on the backend stand-in with the clz the app put before the password
// (BackendStandIn.checkIn), and binding-dev with that clz binds it. Settings for any other network leave it offline.
// Use: espTouch() for EsptouchTask.setDeviceResponder; bluFi(device) to answer the GATT link Android opens to it.
package com.calrevan.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.espressif.iot.esptouch.EsptouchResult;
import com.espressif.iot.esptouch.EsptouchTask;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import blufi.espressif.params.BlufiParameter;

import static org.robolectric.Shadows.shadowOf;

public class WifiDevice {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BackendStandIn server;
    private final String ssid, password;
    /** device_pid once the device joined and checked in, else null. */
    public volatile String pid;

    public WifiDevice(BackendStandIn server, String ssid, String password) {
        this.server = server;
        this.ssid = ssid;
        this.password = password;
    }

    /** Settings received: joins and checks in (once) when they name its network; returns whether it is on it. */
    private synchronized boolean receive(String ssid, String pwd) {
        if (!this.ssid.equals(ssid) || pwd == null || !pwd.endsWith(password) || pwd.length() == password.length()) {
            return false;
        }
        if (pid == null) pid = server.checkIn(pwd.substring(0, pwd.length() - password.length()));
        return true;
    }

    /** The device listening for SmartConfig: it answers with its MAC once it joined. */
    public EsptouchTask.DeviceResponder espTouch() {
        return (apSsid, apBssid, apPassword, broadcast) -> receive(new String(apSsid, StandardCharsets.UTF_8),
                new String(apPassword, StandardCharsets.UTF_8))
                ? new EsptouchResult(true, server.device(pid).netMac.replace(":", "").toLowerCase(), InetAddress.getLoopbackAddress())
                : null;
    }

    /** The device advertising BluFi as that Bluetooth device: each GATT link Android opens to it gets the BluFi
     *  service; the station SSID and password frames followed by "connect" make it join and report its state. */
    public void bluFi(BluetoothDevice device) {
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(BlufiParameter.UUID_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(BlufiParameter.UUID_WRITE_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
                private String staSsid, staPassword;

                /** One packet the phone writes: [type][frameCtrl][sequence][length][data] (see BlufiClient). */
                @Override
                public boolean setValue(byte[] p) {
                    boolean fragment = (p[1] & 0x10) != 0;
                    frame.write(p, fragment ? 6 : 4, (p[3] & 0xff) - (fragment ? 2 : 0));
                    if (fragment) return super.setValue(p);
                    String data = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                    frame.reset();
                    if ((p[0] & 0xff) == (2 << 2 | 1)) staSsid = data;
                    else if ((p[0] & 0xff) == (3 << 2 | 1)) staPassword = data;
                    else if ((p[0] & 0xff) == 3 << 2) {
                        boolean joined = receive(staSsid, staPassword);
                        // Wi-Fi connection state (data 15): op mode station, station connected (0) or not (1), no AP clients
                        new Handler(Looper.getMainLooper()).post(() -> {
                            notify.setValue(new byte[]{15 << 2 | 1, 0, 0, 3, 1, (byte) (joined ? 0 : 1), 0});
                            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
                        });
                    }
                    return super.setValue(p);
                }
            });
            service.addCharacteristic(notify);
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.addDiscoverableService(service);
            link.allowCharacteristicNotification(notify);
            new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(device.getAddress()));
        });
    }
}
