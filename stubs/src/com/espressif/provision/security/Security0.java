// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// the unsecured scheme, without proof of possession.
package com.espressif.provision.security;

public class Security0 implements Security {
    public Security0() {
    }

    @Override
    public String getProofOfPossession() {
        return "";
    }
}
