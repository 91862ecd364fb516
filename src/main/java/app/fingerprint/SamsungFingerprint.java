/*
 * Authenticates a fingerprint through the Spass SDK and reports results to the listener, cast to
 * DialogFingerprint. The constructor initializes the SDK and records success in available;
 * isAvailable adds a feature check and a probe call. The identifying flag gates both the shared
 * identify listener and cancel, so results arriving after cancel are dropped, and a failed match
 * reports the error then starts identifying again.
 */
package app.fingerprint;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.elnodex.omnivox.fingerprint.DialogFingerprint;

public class SamsungFingerprint implements FingerprintScanner {
    public FingerprintListener listener;
    public Context context;
    /**
     * False when SDK initialization threw; spass is then null, which is why isAvailable checks
     * this first.
     */
    public boolean available;

    public SpassFingerprint samsungFingerprint;
    public Spass spass;
    public boolean identifying = false;
    public SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int status) {
            if(!identifying) return;

            // Status 0 counts as a match and ends identifying; any other status keeps it set and
            // restarts identification.
            if(status == 0) {
                identifying = false;
                ((DialogFingerprint) listener).showSuccess();
            } else {
                ((DialogFingerprint) listener).handleError(FingerprintError.INVALID_IDENTIFICATION);
                authenticate();
            }
        }

        @Override
        public void onStarted() {}

        @Override
        public void onReady() {}
    };

    public SamsungFingerprint(Context context, FingerprintListener listener){
        this.context = context;
        this.listener = listener;

        if(spass == null) spass = new Spass();

        boolean success = true;
        try {
            spass.initialize(this.context);
        } catch (SsdkUnsupportedException e) {
            spass = null;
            success = false;
        } catch (UnsupportedOperationException e) {
            spass = null;
            success = false;
            e.printStackTrace();
        }
        this.available = success;
    }

    @Override
    public void cancel() {
        if(!identifying) return;

        identifying = false;
        if(samsungFingerprint != null) {
            try {
                samsungFingerprint.cancelIdentify();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        boolean hasFeature = available && spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        // The probe on a fresh SpassFingerprint detects a stopped fingerprint service: only an
        // UnsupportedOperationException with that exact message marks it unavailable, and any
        // other exception leaves it available.
        if(hasFeature) {
            SpassFingerprint spassFingerprint = new SpassFingerprint(this.context);
            try {
                spassFingerprint.cancelIdentify();
            } catch(UnsupportedOperationException ex) {
                hasFeature = !"Fingerprint Service is not running on the device.".equals(ex.getMessage());
            } catch(Exception ex) { }
        }

        return hasFeature;
    }

    @Override
    public void authenticate() {
        if(!isAvailable()) return;

        identifying = true;
        // Created on first use, then reused for later identifications and by cancel.
        if(samsungFingerprint == null) samsungFingerprint = new SpassFingerprint(context);

        // An invalid-state exception is reported as TOO_MANY_ATTEMPTS and any other failure as
        // UNKNOWN; both clear identifying.
        try {
            samsungFingerprint.startIdentify(identifyListener);
        } catch (SpassInvalidStateException e) {
            identifying = false;
            ((DialogFingerprint) listener).handleError(FingerprintError.TOO_MANY_ATTEMPTS);
        } catch (Exception e) {
            e.printStackTrace();
            identifying = false;
            ((DialogFingerprint) listener).handleError(FingerprintError.UNKNOWN);
        }
    }
}
