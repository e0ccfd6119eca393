// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// the provisioning session with the device. init(null) sends {"pop":"<proof of possession>"} to the
// device's "prov-session" endpoint; the reply {"status":0} establishes the session, any other reply or a
// transport failure fails it.
package com.espressif.provision.session;

import com.espressif.provision.security.Security;
import com.espressif.provision.transport.ResponseListener;
import com.espressif.provision.transport.Transport;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Session {
    private static final String PATH_SESSION = "prov-session";

    private final Transport transport;
    private final Security security;
    private volatile boolean established;

    public SessionListener sessionListener;

    public Session(Transport transport, Security security) {
        this.transport = transport;
        this.security = security;
    }

    /**
     * Drives the handshake: null starts it by sending the proof of possession, a non-null value
     * is the device's reply to that request.
     */
    public void init(byte[] response) {
        if (response == null) {
            JSONObject request = new JSONObject();
            try {
                request.put("pop", security.getProofOfPossession());
            } catch (JSONException e) {
                sessionFailed(e);
                return;
            }
            transport.sendConfigData(PATH_SESSION, request.toString().getBytes(StandardCharsets.UTF_8), new ResponseListener() {
                @Override
                public void onSuccess(byte[] returnData) {
                    init(returnData == null ? new byte[0] : returnData);
                }

                @Override
                public void onFailure(Exception e) {
                    sessionFailed(e);
                }
            });
            return;
        }
        int status;
        try {
            status = new JSONObject(new String(response, StandardCharsets.UTF_8)).getInt("status");
        } catch (JSONException e) {
            sessionFailed(e);
            return;
        }
        if (status != 0) {
            sessionFailed(new RuntimeException("session refused by the device, status " + status));
            return;
        }
        established = true;
        if (sessionListener != null) {
            sessionListener.OnSessionEstablished();
        }
    }

    public boolean isEstablished() {
        return established;
    }

    /**
     * Sends one request of an established session to the device.
     */
    public void sendDataToDevice(String path, byte[] data, ResponseListener listener) {
        transport.sendConfigData(path, data, listener);
    }

    private void sessionFailed(Exception e) {
        established = false;
        if (sessionListener != null) {
            sessionListener.OnSessionEstablishFailed(e);
        }
    }

    public interface SessionListener {
        void OnSessionEstablished();

        void OnSessionEstablishFailed(Exception e);
    }
}
