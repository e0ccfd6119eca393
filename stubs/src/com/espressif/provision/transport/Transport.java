// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// sends one request to a provisioning endpoint of the device.
package com.espressif.provision.transport;

public interface Transport {
    void sendConfigData(String path, byte[] data, ResponseListener listener);
}
