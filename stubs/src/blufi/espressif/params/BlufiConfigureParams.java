// Stand-in for BluFi 1.x (blufi.espressif, lib-blufi-android), which no registry here serves: the Wi-Fi settings
// BlufiClient.configure sends to the device.
package blufi.espressif.params;

public class BlufiConfigureParams {
    private int opMode;
    private byte[] staSSIDBytes;
    private String staPassword;

    public BlufiConfigureParams() {
    }

    /**
     * 1 = station, 2 = soft AP, 3 = both.
     */
    public void setOpMode(int mode) {
        this.opMode = mode;
    }

    public int getOpMode() {
        return opMode;
    }

    public void setStaSSIDBytes(byte[] ssid) {
        this.staSSIDBytes = ssid;
    }

    public byte[] getStaSSIDBytes() {
        return staSSIDBytes;
    }

    public void setStaPassword(String password) {
        this.staPassword = password;
    }

    public String getStaPassword() {
        return staPassword;
    }
}
