/*
 * Drives page-requested authentication and key-based signing through the bridge. page sends a
 * command, and dialog waits for the fingerprint dialog fragment under its tag. The test plays the
 * sensor through Robolectric's fingerprint manager shadow or the scanner's own callback, and
 * answer reads the JSON the page gets back. Each test opens a fresh activity on a portal page
 * after clearing the process-wide key store and Spass device state.
 */
package com.elnodex.omnivox.fingerprint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.fingerprint.FrameworkFingerprint;
import app.keystore.AndroidKeyStoreProvider;
import app.resources.IdRes;
import app.resources.StringRes;

import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.PageCommandsTest;
import com.elnodex.omnivox.util.Util;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * Display.Authenticate and Biometry.* as the page calls them through the bridge, with Robolectric's
 * fingerprint manager as the sensor and the AndroidKeyStore stand-in holding the key.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometryTest {
    OVXWebViewActivity activity;
    WebView view;
    ShadowWebView web;
    ShadowFingerprintManager sensor;

    /** The key store and the Samsung SDK are process-wide: no key and no Samsung device between tests. */
    @After
    public void reset() {
        AndroidKeyStoreProvider.reset();
        Spass.setDevice(false, false);
    }

    @Before
    public void open() {
        // Cleared here as well as after each test, so the first test does not depend on what
        // earlier test classes left behind.
        reset();
        activity = Robolectric.buildActivity(OVXWebViewActivity.class).setup().get();
        view = (WebView) activity.webView.getWebView();
        // A portal page must be loaded before the bridge answers commands.
        view.loadUrl("https://portal.schoolportal.example/page");
        web = shadowOf(view);
        // The shadow behind the application's fingerprint manager, which the tests tell directly
        // to succeed or fail a scan.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    void enroll() {
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
    }

    /** The page's bridge call, made from another thread as the WebView does. */
    void page(final String command, final String json) throws Exception {
        // Evaluating an empty script blanks the last evaluated script. answer then matches only a
        // callback made after this call, and tests can assert that no answer has come yet.
        view.evaluateJavascript("", null);
        PageCommandsTest.send(activity, command, json);
    }

    void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, which is how the
        // dialog's delayed messages and answers are reached.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The JSON the page receives through callback, waiting for the pool and timers. */
    JSONObject answer(String callback) throws Exception {
        // For "Display.Authenticate" the prefix is
        // "Ovx.ExecuteCallback('Display.AuthenticateCallBack', ". The JSON is whatever follows the
        // prefix, minus the closing parenthesis.
        String prefix = "Ovx.ExecuteCallback('" + callback + "CallBack', ";
        // Up to 400 rounds of 20 ms looper time plus a 5 ms sleep give about 8 s of simulated
        // time. That covers work done off the main thread and delayed callbacks.
        for (int i = 0; i < 400; i++) {
            idle(20);
            String script = web.getLastEvaluatedJavascript();
            if (script.startsWith(prefix)) {
                return new JSONObject(script.substring(prefix.length(), script.length() - 1));
            }
            Thread.sleep(5);
        }
        fail("No " + callback + " answer; last script: " + web.getLastEvaluatedJavascript());
        return null;
    }

    /** The fingerprint dialog once it shows (resumed, so its scanner listens). */
    DialogFingerprint dialog(String tag) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            DialogFingerprint dialog = (DialogFingerprint) activity.getFragmentManager().findFragmentByTag(tag);
            // A dialog from an earlier prompt may still sit under the same tag while being
            // removed, so only a resumed, not-removing one counts.
            if (dialog != null && dialog.isResumed() && !dialog.isRemoving()) {
                return dialog;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("No dialog " + tag);
    }

    DialogFingerprint authenticate() throws Exception {
        page("Display.Authenticate", "{Description:'Confirm'}");
        return dialog("DialogFingerprint");
    }

    DialogFingerprint signPrompt() throws Exception {
        // A key must exist before SignData prompts. Its answer is consumed here so the next answer
        // call sees the signing result.
        enroll();
        page("Biometry.CreateKey", "{}");
        answer("Biometry.CreateKey");
        page("Biometry.SignData", "{Message:'hello', Description:'Sign'}");
        return dialog("DialogHardwareBiometry");
    }

    String status(DialogFingerprint dialog) {
        return dialog.statusText.getText().toString();
    }

    @Test
    public void authenticateAnswersResultOrdinal() throws Exception {
        // Without enroll the sensor reports no hardware, so no dialog is waited for.
        page("Display.Authenticate", "{Description:'Confirm'}");
        assertEquals(1, answer("Display.Authenticate").getInt("Result")); // NO_SENSOR

        enroll();
        DialogFingerprint dialog = authenticate();
        assertEquals("Confirm", ((TextView) dialog.getView().findViewById(IdRes.fingerprint_description)).getText().toString());
        sensor.authenticationSucceeds();
        assertEquals(activity.getString(StringRes.fingerprint_success), status(dialog));
        // After 1250 ms the success message shows, but the page has heard nothing yet.
        idle(1250);
        assertEquals("", web.getLastEvaluatedJavascript());
        assertEquals(0, answer("Display.Authenticate").getInt("Result")); // OK after 1300 ms

        authenticate().cancelButton.performClick();
        assertEquals(2, answer("Display.Authenticate").getInt("Result")); // USER_CANCELED
        authenticate().getView().findViewById(IdRes.use_password_button).performClick();
        assertEquals(3, answer("Display.Authenticate").getInt("Result")); // USE_PASSWORD
        // Back on the dialog answers the same as its cancel button.
        authenticate().getDialog().onBackPressed();
        assertEquals(2, answer("Display.Authenticate").getInt("Result"));
    }

    @Test
    public void signatureVerifiesWithReturnedPublicKey() throws Exception {
        enroll();
        page("Biometry.CreateKey", "{}");
        JSONObject created = answer("Biometry.CreateKey");
        // Creating a key sets the setup flag to "true" and returns the public key as Base64 of its
        // X.509 encoding, read back here as an EC key.
        assertEquals("true", Util.getString(activity, Util.IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE, null));
        PublicKey publicKey = KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(created.getString("PublicKey"))));

        page("Biometry.SignData", "{Message:'hello', Description:'Sign'}");
        DialogFingerprint dialog = dialog("DialogHardwareBiometry");
        assertEquals(View.GONE, dialog.getView().findViewById(IdRes.buttonPanel).getVisibility());
        sensor.authenticationSucceeds();
        JSONObject signed = answer("Biometry.SignData");
        assertTrue(signed.getBoolean("Success"));
        // The signature field is the Base64 of the message, a dot, then the Base64 of the
        // signature. The MIME decoder tolerates line breaks in either part.
        String[] parts = signed.getString("Signature").split("\\.");
        assertEquals("hello", new String(Base64.getMimeDecoder().decode(parts[0]), "UTF-8"));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update("hello".getBytes("UTF-8"));
        // Verifying with SHA256withECDSA and the returned key ties the signature to the key
        // CreateKey made.
        assertTrue(verifier.verify(Base64.getMimeDecoder().decode(parts[1])));
    }

    @Test
    public void lockoutReportsReaderLockedOut() throws Exception {
        // The lockout is raised on the FrameworkFingerprint callback itself. During signing it
        // shows the no-password message and hides cancel, and the answer reports ReaderLockedOut
        // with no signature.
        DialogFingerprint dialog = signPrompt();
        ((FrameworkFingerprint) dialog.scanner).authCallback
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        assertEquals(activity.getString(StringRes.fingerprint_error_too_many_no_password), status(dialog));
        assertEquals(View.INVISIBLE, dialog.cancelButton.getVisibility());
        JSONObject result = answer("Biometry.SignData");
        assertTrue(result.getBoolean("ReaderLockedOut"));
        assertFalse(result.has("Signature"));
    }

    @Test
    public void cancelReportsUserCancelled() throws Exception {
        signPrompt().cancelButton.performClick();
        JSONObject result = answer("Biometry.SignData");
        assertTrue(result.getBoolean("UserCancelled"));
        assertFalse(result.has("Signature"));
    }

    @Test
    public void deleteKeyRemovesKeyAndSetupFlag() throws Exception {
        // Cancelling first consumes the pending signing answer, so the next answer call reads the
        // delete result.
        signPrompt().cancelButton.performClick();
        answer("Biometry.SignData");
        page("Biometry.DeleteKey", "{}");
        assertTrue(answer("Biometry.DeleteKey").getBoolean("Success"));
        assertNull(Util.getString(activity, Util.IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE, null));

        page("Biometry.SignData", "{Message:'hello', Description:'Sign'}");
        // With the key gone, SignData answers KeyUnavailable without any scan being played.
        assertEquals("KeyUnavailable", answer("Biometry.SignData").getString("Error"));
    }

    /** Not recognised, lockout and unknown errors with a password choice; an unknown error without. */
    @Test
    public void dialogErrorBranches() throws Exception {
        enroll();
        DialogFingerprint dialog = authenticate();
        // A failed scan keeps the not-recognised message between 1500 and 1600 ms of looper time
        // before the hint returns.
        sensor.authenticationFails();
        assertEquals(activity.getString(StringRes.fingerprint_error_not_recognized), status(dialog));
        idle(1500);
        assertEquals(activity.getString(StringRes.fingerprint_error_not_recognized), status(dialog));
        idle(100);
        assertEquals(activity.getString(StringRes.fingerprint_hint), status(dialog));

        FingerprintManager.AuthenticationCallback callback = ((FrameworkFingerprint) dialog.scanner).authCallback;
        // Each error status is checked after 2000 ms to show it stays, rather than reverting like
        // the not-recognised message.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        idle(2000);
        assertEquals(activity.getString(StringRes.fingerprint_error_too_many), status(dialog));
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "hw");
        idle(2000);
        assertEquals(activity.getString(StringRes.fingerprint_error_unknown), status(dialog));
        // A cancel error leaves the last message in place, keeps the dialog resumed and sends the
        // page nothing.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled");
        assertEquals(activity.getString(StringRes.fingerprint_error_unknown), status(dialog));
        assertTrue(dialog.isResumed());
        assertEquals("", web.getLastEvaluatedJavascript());

        // The same unknown error during signing uses the no-password message and answers the page
        // with an empty object.
        DialogFingerprint noPassword = signPrompt();
        ((FrameworkFingerprint) noPassword.scanner).authCallback
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "hw");
        assertEquals(activity.getString(StringRes.fingerprint_error_unknown_no_password), status(noPassword));
        assertEquals(0, answer("Biometry.SignData").length()); // UNKNOWN_ERROR: the map as it stands
    }

    @Test
    public void samsungScannerRetriesAfterFailedIdentify() throws Exception {
        // With Spass reporting a device, the dialog shows without enroll.
        Spass.setDevice(true, true);
        DialogFingerprint dialog = authenticate();
        // finishIdentify returns true both times. The first call, with 1, leaves the
        // not-recognised message, and only the second, with 0, yields Result 0.
        assertTrue(SpassFingerprint.finishIdentify(1));
        assertEquals(activity.getString(StringRes.fingerprint_error_not_recognized), status(dialog));
        assertTrue(SpassFingerprint.finishIdentify(0));
        assertEquals(0, answer("Display.Authenticate").getInt("Result"));
    }
}
