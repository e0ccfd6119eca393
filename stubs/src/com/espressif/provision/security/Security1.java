// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// the scheme that proves possession of the device with a shared secret.
package com.espressif.provision.security;

public class Security1 implements Security {
    private final String proofOfPossession;

    public Security1(String proofOfPossession) {
        this.proofOfPossession = proofOfPossession;
    }

    @Override
    public String getProofOfPossession() {
        return proofOfPossession == null ? "" : proofOfPossession;
    }
}
