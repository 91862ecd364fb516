package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

public class ShowViewRunnable implements Runnable {
    public final OVXWebViewActivity.ChromeClientAdapter activity;

    public ShowViewRunnable(OVXWebViewActivity.ChromeClientAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Re-posting to the UI thread lets this run from any thread.
        this.activity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view fades in over 300 ms, and any earlier animation listener is
                // cleared.
                activity.activity.webView.getWebView().animate().alpha(1).setDuration(300).setListener(null);
            }
        });
    }
}
