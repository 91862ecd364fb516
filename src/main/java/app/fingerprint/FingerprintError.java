/*
 * Kinds of fingerprint failure that scanners pass to the listener's handleError.
 */
package app.fingerprint;

public enum FingerprintError {
    INVALID_IDENTIFICATION,
    TOO_MANY_ATTEMPTS,
    CANCELLED,
    UNKNOWN
}
