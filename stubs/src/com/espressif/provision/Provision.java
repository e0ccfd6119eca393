// Stand-in for the ESP provisioning library 1.x (com.espressif.provision), which no registry here serves:
// sends the Wi-Fi settings to the device over an established Session, as JSON requests to its "prov-config"
// endpoint: {"cmd":"set_config","ssid":..,"passphrase":..}, then {"cmd":"apply_config"}, both answered with
// {"status":<Constants.Status ordinal>}; after a successful apply {"cmd":"get_status"} is polled once a second
// (at most 30 times) until the reply {"sta_state":"Connected|Connecting|Disconnected|ConnectionFailed",
// "fail_reason":"AuthError|NetworkNotFound"} is no longer Connecting.
package com.espressif.provision;

import com.espressif.provision.session.Session;
import com.espressif.provision.transport.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import espressif.Constants;
import espressif.WifiConstants;

public class Provision {
    private static final String PATH_CONFIG = "prov-config";
    private static final long STATUS_POLL_INTERVAL_MS = 1000;
    private static final int STATUS_POLL_MAX_TRIES = 30;
    private static final Timer STATUS_TIMER = new Timer("esp-provision-status", true);

    private final Session session;

    public ProvisioningListener provisioningListener;

    public Provision(Session session) {
        this.session = session;
    }

    public void configureWifi(String ssid, String passphrase, final ProvisionActionListener actionListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "set_config");
            request.put("ssid", ssid);
            request.put("passphrase", passphrase);
        } catch (JSONException e) {
            complete(actionListener, Constants.Status.InvalidArgument, e);
            return;
        }
        send(request, new StatusListener() {
            @Override
            public void onStatus(Constants.Status status, Exception e) {
                complete(actionListener, status, e);
            }
        });
    }

    public void applyConfigurations(final ProvisionActionListener actionListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "apply_config");
        } catch (JSONException e) {
            complete(actionListener, Constants.Status.InternalError, e);
            return;
        }
        send(request, new StatusListener() {
            @Override
            public void onStatus(Constants.Status status, Exception e) {
                complete(actionListener, status, e);
                if (status != Constants.Status.Success) {
                    if (provisioningListener != null) {
                        provisioningListener.OnApplyConfigurationsFailed();
                    }
                    return;
                }
                if (provisioningListener != null) {
                    provisioningListener.OnApplyConfigurationsSucceeded();
                }
                pollWifiStatus(1);
            }
        });
    }

    private void pollWifiStatus(final int attempt) {
        STATUS_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                requestWifiStatus(attempt);
            }
        }, STATUS_POLL_INTERVAL_MS);
    }

    private void requestWifiStatus(final int attempt) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "get_status");
        } catch (JSONException e) {
            provisioningFailed(e);
            return;
        }
        session.sendDataToDevice(PATH_CONFIG, request.toString().getBytes(StandardCharsets.UTF_8), new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                WifiConstants.WifiStationState state;
                WifiConstants.WifiConnectFailedReason reason = null;
                try {
                    JSONObject reply = new JSONObject(new String(returnData, StandardCharsets.UTF_8));
                    state = WifiConstants.WifiStationState.valueOf(reply.getString("sta_state"));
                    String failReason = reply.optString("fail_reason", "");
                    if (!failReason.isEmpty()) {
                        reason = WifiConstants.WifiConnectFailedReason.valueOf(failReason);
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    provisioningFailed(e);
                    return;
                }
                if (state == WifiConstants.WifiStationState.Connecting) {
                    if (attempt < STATUS_POLL_MAX_TRIES) {
                        pollWifiStatus(attempt + 1);
                    } else {
                        provisioningFailed(new TimeoutException("device still connecting after " + attempt + " status requests"));
                    }
                    return;
                }
                if (provisioningListener != null) {
                    provisioningListener.OnWifiConnectionStatusUpdated(state, reason, null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                provisioningFailed(e);
            }
        });
    }

    /**
     * Sends one request to "prov-config" and reports the "status" of the reply; a transport
     * failure counts as InternalError, an unreadable reply as InvalidProto.
     */
    private void send(JSONObject request, final StatusListener statusListener) {
        if (!session.isEstablished()) {
            statusListener.onStatus(Constants.Status.InvalidSession, new IllegalStateException("session not established"));
            return;
        }
        session.sendDataToDevice(PATH_CONFIG, request.toString().getBytes(StandardCharsets.UTF_8), new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                int code;
                try {
                    code = new JSONObject(new String(returnData, StandardCharsets.UTF_8)).getInt("status");
                } catch (JSONException e) {
                    statusListener.onStatus(Constants.Status.InvalidProto, e);
                    return;
                }
                if (code == 0) {
                    statusListener.onStatus(Constants.Status.Success, null);
                    return;
                }
                Constants.Status[] values = Constants.Status.values();
                Constants.Status status = code > 0 && code < values.length ? values[code] : Constants.Status.InternalError;
                statusListener.onStatus(status, new RuntimeException("device answered status " + code + " (" + status + ")"));
            }

            @Override
            public void onFailure(Exception e) {
                statusListener.onStatus(Constants.Status.InternalError, e);
            }
        });
    }

    private static void complete(ProvisionActionListener actionListener, Constants.Status status, Exception e) {
        if (actionListener != null) {
            actionListener.onComplete(status, e);
        }
    }

    private void provisioningFailed(Exception e) {
        if (provisioningListener != null) {
            provisioningListener.OnProvisioningFailed(e);
        }
    }

    private interface StatusListener {
        void onStatus(Constants.Status status, Exception e);
    }

    public interface ProvisioningListener {
        void OnWifiConnectionStatusUpdated(WifiConstants.WifiStationState state,
                                           WifiConstants.WifiConnectFailedReason failedReason, Exception e);

        void OnProvisioningFailed(Exception e);

        void OnApplyConfigurationsFailed();

        void OnApplyConfigurationsSucceeded();
    }

    public interface ProvisionActionListener {
        void onComplete(Constants.Status status, Exception e);
    }
}
