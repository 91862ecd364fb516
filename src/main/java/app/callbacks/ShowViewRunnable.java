/*
 * Fades the adapter's activity's web view to full opacity over 300 ms. It first switches to the UI
 * thread, so it can be run from any thread.
 */
package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

public class ShowViewRunnable implements Runnable {
    public final OVXWebViewActivity.ChromeClientAdapter adapter;

    public ShowViewRunnable(OVXWebViewActivity.ChromeClientAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the listener drops any listener left on this view's animator by an
                // earlier animation.
                adapter.activity.webView.getWebView().animate().alpha(1).setDuration(300).setListener(null);
            }
        });
    }
}
