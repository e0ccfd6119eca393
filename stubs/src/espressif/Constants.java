// Stand-in for the ESP provisioning library 1.x (espressif protobuf constants), which no registry here serves:
// the status codes of a provisioning reply, numbered as the device sends them (Success = 0).
package espressif;

public final class Constants {
    private Constants() {
    }

    public enum Status {
        Success,
        InvalidSecScheme,
        InvalidProto,
        TooManySessions,
        InvalidArgument,
        InternalError,
        CryptoError,
        InvalidSession
    }
}
