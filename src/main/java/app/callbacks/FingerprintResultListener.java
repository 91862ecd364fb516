/*
 * Reports a fingerprint dialog result to the page through the Display.Authenticate callback on the
 * UI thread. The result is sent as a JSON object holding the result's enum ordinal.
 */
package app.callbacks;

import com.elnodex.omnivox.activity.JsCallbackRunnable;
import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.fingerprint.DialogFingerprint;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintResultListener implements DialogFingerprint.ResultCallback {
    public final OVXWebViewActivity activity;

    public FingerprintResultListener(OVXWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(DialogFingerprint.FingerprintResult result) {
        JSONObject object = new JSONObject();
        try {
            // The ordinal ties the page to FingerprintResult's declaration order, so reordering
            // that enum changes the numbers sent.
            object.put("Result", result.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.activity.runOnUiThread(new JsCallbackRunnable(this.activity, object.toString(), "Display.Authenticate"));
    }
}
