// Stand-in for BluFi 1.x (blufi.espressif, lib-blufi-android), which no registry here serves: the device's
// Wi-Fi connection state report.
package blufi.espressif.response;

public class BlufiStatusResponse {
    private final int opMode;
    private final int staConnectionStatus;
    private final int softAPConnectionCount;

    public BlufiStatusResponse(int opMode, int staConnectionStatus, int softAPConnectionCount) {
        this.opMode = opMode;
        this.staConnectionStatus = staConnectionStatus;
        this.softAPConnectionCount = softAPConnectionCount;
    }

    public int getOpMode() {
        return opMode;
    }

    /**
     * 0 when the device's station is connected to the access point.
     */
    public int getStaConnectionStatus() {
        return staConnectionStatus;
    }

    public int getSoftAPConnectionCount() {
        return softAPConnectionCount;
    }
}
