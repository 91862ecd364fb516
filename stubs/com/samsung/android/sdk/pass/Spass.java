// Stand-in for the Samsung Pass SDK entry point. This host is no Samsung device: initialize
// throws SsdkUnsupportedException unless a test calls setDevice to describe one.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    static boolean samsungDevice;
    static boolean fingerprintSensor;
    private boolean initialized;

    /** Test hook: describes the device and clears any pending identify and lockout. */
    public static synchronized void setDevice(boolean samsung, boolean fingerprint) {
        samsungDevice = samsung;
        fingerprintSensor = samsung && fingerprint;
        SpassFingerprint.reset();
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!samsungDevice) throw new SsdkUnsupportedException("This device is not supported");
        initialized = true;
    }

    public boolean isFeatureEnabled(int feature) {
        if (!initialized) throw new IllegalStateException("Spass is not initialized");
        return feature == DEVICE_FINGERPRINT && fingerprintSensor;
    }
}
