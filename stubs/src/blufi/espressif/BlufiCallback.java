// Stand-in for BluFi 1.x (blufi.espressif, lib-blufi-android), which no registry here serves: results of a
// BlufiClient, delivered on the thread that fed the client the GATT event.
package blufi.espressif;

import blufi.espressif.response.BlufiStatusResponse;

public abstract class BlufiCallback {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = -1;

    public BlufiCallback() {
    }

    /**
     * All configuration packets were written (STATUS_SUCCESS) or writing them failed.
     */
    public void onConfigureResult(BlufiClient client, int status) {
    }

    /**
     * The device sent its Wi-Fi connection state; STATUS_SUCCESS when the report could be read.
     */
    public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
    }
}
