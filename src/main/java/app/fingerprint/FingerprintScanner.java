/*
 * Common contract for fingerprint backends: check availability, start authentication, cancel it.
 */
package app.fingerprint;

public interface FingerprintScanner {
    void cancel();
    boolean isAvailable();
    void authenticate();
}
