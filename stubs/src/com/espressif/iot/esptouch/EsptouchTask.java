// Stand-in for EspTouch (com.espressif.iot.esptouch, lib-esptouch-android), which no registry here serves.
// The real task encodes the Wi-Fi settings into UDP packet lengths and waits for devices to answer. No device
// listens on the JVM, so this task only hands the settings to a device stand-in registered through
// setDeviceResponder (none by default) and otherwise waits out its listening window and reports that no
// device answered. interrupt() ends the wait early with a cancelled result.
package com.espressif.iot.esptouch;

import java.util.ArrayList;
import java.util.List;

public class EsptouchTask {
    /**
     * How long a run waits for devices to answer, as the real task's listening window.
     */
    private static final long DEFAULT_TIMEOUT_MS = 60000;

    private static volatile DeviceResponder deviceResponder;
    private static volatile long timeoutMillis = DEFAULT_TIMEOUT_MS;

    private final byte[] apSsid;
    private final byte[] apBssid;
    private final byte[] apPassword;
    private final Object lock = new Object();
    private boolean broadcast;
    private boolean interrupted;

    /**
     * A device stand-in: it receives what the phone sends and answers as a device would.
     */
    public interface DeviceResponder {
        /**
         * Called on the task's thread; returns the device's answer, or null when no device answers.
         */
        IEsptouchResult respond(byte[] apSsid, byte[] apBssid, byte[] apPassword, boolean broadcast);
    }

    /**
     * Registers (or, with null, removes) the in-process device stand-in asked by every run.
     */
    public static void setDeviceResponder(DeviceResponder responder) {
        deviceResponder = responder;
    }

    /**
     * Sets how long runs wait for answers (tests shorten it); 0 or less restores the default.
     */
    public static void setTimeoutMillis(long millis) {
        timeoutMillis = millis > 0 ? millis : DEFAULT_TIMEOUT_MS;
    }

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    /**
     * true sends the settings by broadcast, false by multicast.
     */
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Blocks until expectTaskResultCount devices answered (0 or less: until the window ends), the
     * window ends or interrupt() is called. Returns the devices that answered, or when none did a
     * single result whose isSuc() is false.
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<IEsptouchResult> results = new ArrayList<>();
        DeviceResponder responder = deviceResponder;
        while (responder != null && !isInterrupted()
                && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
            IEsptouchResult answer = responder.respond(apSsid, apBssid, apPassword, broadcast);
            if (answer == null || !answer.isSuc() || containsBssid(results, answer.getBssid())) {
                break;
            }
            results.add(answer);
        }
        if (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount) {
            synchronized (lock) {
                long left;
                while (!interrupted && (left = deadline - System.currentTimeMillis()) > 0) {
                    try {
                        lock.wait(left);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            }
        }
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, null, null, isInterrupted()));
        }
        return results;
    }

    /**
     * Stops a running executeForResults.
     */
    public void interrupt() {
        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
    }

    private boolean isInterrupted() {
        synchronized (lock) {
            return interrupted;
        }
    }

    private static boolean containsBssid(List<IEsptouchResult> results, String bssid) {
        for (IEsptouchResult r : results) {
            if (r.getBssid() != null && r.getBssid().equals(bssid)) {
                return true;
            }
        }
        return false;
    }
}
