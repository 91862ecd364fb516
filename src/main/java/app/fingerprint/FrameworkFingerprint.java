/*
 * Authenticates a fingerprint through the platform FingerprintManager, available from API level M,
 * and forwards each outcome to the listener, cast to DialogFingerprint. isAvailable fetches the
 * manager and builds the authentication callback on first use, so authenticate calls it before
 * starting. The listening flag and cancellationSignal together track one active request, which
 * cancel ends and clears.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.elnodex.omnivox.fingerprint.DialogFingerprint;

@TargetApi(Build.VERSION_CODES.M)
public class FrameworkFingerprint implements FingerprintScanner {

    public FingerprintListener listener;
    public Context context;

    public FingerprintManager fingerprintManager;
    public FingerprintManager.AuthenticationCallback authCallback;
    public CancellationSignal cancellationSignal;
    public boolean listening = false;
    public FingerprintManager.CryptoObject cryptoObject = null;

    public FrameworkFingerprint(Context context, FingerprintListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // With no request started this returns without touching the signal, so a second cancel
        // does nothing.
        if(!listening) return;

        listening = false;
        if(cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public boolean isAvailable() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        // The callback is built only together with the manager, so once per instance; a null
        // context leaves both unset and reports unavailable.
        if(fingerprintManager == null) {
            if(this.context == null) return false;

            this.fingerprintManager = context.getSystemService(FingerprintManager.class);

            authCallback = new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Lockout maps to TOO_MANY_ATTEMPTS, a cancellation (such as one caused by
                    // cancel) is not reported, and any other error code becomes UNKNOWN.
                    if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        ((DialogFingerprint) listener).handleError(FingerprintError.TOO_MANY_ATTEMPTS);
                    } else if(errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        ((DialogFingerprint) listener).handleError(FingerprintError.UNKNOWN);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    ((DialogFingerprint) listener).handleError(FingerprintError.INVALID_IDENTIFICATION);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    ((DialogFingerprint) listener).showSuccess();
                }
            };
        }

        // Both sensor hardware and at least one enrolled fingerprint are required; missing either
        // gives false.
        return this.fingerprintManager != null && this.fingerprintManager.isHardwareDetected()
                && this.fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void authenticate() {
        if(!isAvailable()) return;

        listening = true;
        // Each request gets its own signal, which cancel uses to stop that request.
        cancellationSignal = new CancellationSignal();
        this.fingerprintManager.authenticate(cryptoObject, cancellationSignal,
                0, authCallback,null);
    }
}
