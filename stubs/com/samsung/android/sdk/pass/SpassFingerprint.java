// Stand-in for the Samsung Pass SDK fingerprint scanner. One identify runs at a time; it ends
// only when a test calls finishIdentify with the scan's status (0 = match). Five failed scans in
// a row lock the sensor: startIdentify then throws SpassInvalidStateException until a reset.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();
    }

    private static SpassFingerprint owner;
    private static IdentifyListener pending;
    private static int failures;

    public SpassFingerprint(Context context) {}

    static synchronized void reset() {
        owner = null;
        pending = null;
        failures = 0;
    }

    public void startIdentify(IdentifyListener listener) {
        synchronized (SpassFingerprint.class) {
            if (!Spass.fingerprintSensor) {
                throw new UnsupportedOperationException("Fingerprint Service is not running on the device.");
            }
            if (failures >= 5) throw new SpassInvalidStateException("Too many failed identifications");
            if (pending != null) throw new IllegalStateException("Identify request is already in progress");
            owner = this;
            pending = listener;
        }
        listener.onReady();
    }

    public void cancelIdentify() {
        synchronized (SpassFingerprint.class) {
            if (owner != this || pending == null) throw new IllegalStateException("No identify request to cancel");
            owner = null;
            pending = null;
        }
    }

    /** Test hook: ends the pending identify with this status; false when none is pending. */
    public static boolean finishIdentify(int status) {
        IdentifyListener listener;
        synchronized (SpassFingerprint.class) {
            listener = pending;
            if (listener == null) return false;
            owner = null;
            pending = null;
            failures = status == 0 ? 0 : failures + 1;
        }
        listener.onStarted();
        listener.onFinished(status);
        return true;
    }
}
