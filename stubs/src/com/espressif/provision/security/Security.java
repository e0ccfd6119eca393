// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// the session's security scheme; it carries the proof of possession the session sends to the device.
package com.espressif.provision.security;

public interface Security {
    /**
     * The proof of possession sent when the session is set up; empty when the scheme has none.
     */
    String getProofOfPossession();
}
