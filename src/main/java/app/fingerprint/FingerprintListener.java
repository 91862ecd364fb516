package app.fingerprint;

/**
 * Marks what receives a scanner's results. The scanners cast it to DialogFingerprint, so it
 * declares no members.
 */
public interface FingerprintListener {
}
