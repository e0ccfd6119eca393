// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// receives the device's reply to one request.
package com.espressif.provision.transport;

public interface ResponseListener {
    void onSuccess(byte[] returnData);

    void onFailure(Exception e);
}
