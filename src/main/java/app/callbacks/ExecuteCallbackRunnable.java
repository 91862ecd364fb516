/*
 * Invokes the page's Ovx.ExecuteCallback for a named callback through the activity's web view.
 */
package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

public class ExecuteCallbackRunnable implements Runnable {
    public final OVXWebViewActivity activity;
    public final String value;
    public final String callbackName;

    public ExecuteCallbackRunnable(OVXWebViewActivity activity, String value, String callbackName) {
        this.activity = activity;
        this.value = value;
        this.callbackName = callbackName;
    }

    @Override
    public void run() {
        // value must already be a JavaScript expression. Name X with value 5 gives
        // Ovx.ExecuteCallback('X', 5), and a null value omits the argument.
        String script = "Ovx.ExecuteCallback('" + callbackName + "'" + (((value == null) ? "" : (", " + value))) + ")";
        this.activity.webView.evaluateJavascript(script, null);
    }
}
