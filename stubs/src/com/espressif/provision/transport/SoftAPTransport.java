// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// talks to the device over its SoftAP by HTTP. Each request POSTs the data (application/octet-stream) to
// http://<baseUrl>/<path> with OkHttp on a worker thread; a 2xx reply's body goes to onSuccess, anything
// else (other status, I/O error) to onFailure.
package com.espressif.provision.transport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SoftAPTransport implements Transport {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String baseUrl;

    /**
     * @param baseUrl the device's "host:port", e.g. "192.168.4.1:80"
     */
    public SoftAPTransport(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void sendConfigData(String path, byte[] data, final ResponseListener listener) {
        Request request;
        try {
            request = new Request.Builder()
                    .url("http://" + baseUrl + "/" + path)
                    .post(RequestBody.create(OCTET_STREAM, data))
                    .build();
        } catch (IllegalArgumentException e) {
            listener.onFailure(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? new byte[0] : responseBody.bytes();
                } catch (IOException e) {
                    listener.onFailure(e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    listener.onFailure(new IOException("HTTP " + response.code() + " from " + call.request().url()));
                    return;
                }
                listener.onSuccess(body);
            }
        });
    }
}
