/*
 * Hands each finished page load to OVXWebViewActivity.printWebView, along with the activity and
 * the web view that loaded the page.
 */
package app.callbacks;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

public class PageLoadClient extends WebViewClient {
    public final OVXWebViewActivity activity;

    public PageLoadClient(OVXWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        OVXWebViewActivity.printWebView(this.activity, view);
    }
}
