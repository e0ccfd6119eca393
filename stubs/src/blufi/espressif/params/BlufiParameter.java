// Stand-in for BluFi 1.x (blufi.espressif, lib-blufi-android), which no registry here serves: the GATT service
// and characteristics of the BluFi profile (the phone writes to ff01, the device notifies on ff02).
package blufi.espressif.params;

import java.util.UUID;

public class BlufiParameter {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
}
