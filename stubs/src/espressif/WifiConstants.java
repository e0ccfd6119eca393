// Stand-in for the ESP provisioning library 1.x (espressif protobuf constants), which no registry here serves:
// the device's Wi-Fi station state and failure reason as reported after applying a configuration.
package espressif;

public final class WifiConstants {
    private WifiConstants() {
    }

    public enum WifiStationState {
        Connected,
        Connecting,
        Disconnected,
        ConnectionFailed
    }

    public enum WifiConnectFailedReason {
        AuthError,
        NetworkNotFound
    }
}
