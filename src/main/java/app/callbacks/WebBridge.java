/*
 * Lets the activity drive a web view through one interface. It covers navigation, loading and
 * posting pages, evaluating scripts, JavaScript interfaces, cookies, cache, saved state and
 * lifecycle calls. The nested handler, listener, callback and request types have no members.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

/**
 * Abstracts the interactions between the compatible webviews.
 */
public interface WebBridge {
    interface BridgeHandler {

    }

    interface BridgeImageListener {

    }

    interface BridgeCallback {

    }

    /**
     * The callback field is public and not final, so a holder's callback can be replaced after it
     * is created.
     */
    class BridgeCallbackHolder {
        public BridgeCallback callback;

        public BridgeCallbackHolder(BridgeCallback callback) {
            this.callback = callback;
        }
    }

    class BridgeRequest {

    }

    String getCurrentUrl();

    boolean canGoBack();

    void setFileChooserHandler(BridgeHandler handler);

    void setUserAgent(String userAgent);

    void goBack();

    boolean prefersCache();

    Object createJsBridge(BridgeCallback callback);

    void setDownloadHandler(BridgeImageListener listener);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    void loadPage(String url);

    /**
     * Paired with saveState, which fills the Bundle this reads back.
     */
    void restoreState(Bundle bundle);

    void saveState(Bundle bundle);

    void reload();

    void removeAllCookies();

    void setWebViewClient(BridgeRequest request);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * postData is sent as the request body to url.
     */
    void postUrl(String url, byte[] postData);

    void enableJavaScript(boolean enabled);

    void setLayoutParams(LinearLayout.LayoutParams layoutParams);

    String getCookie(String url);

    void addJavascriptInterface(Object object, String name);

    /**
     * Returns the underlying View; ShowViewRunnable animates its alpha.
     */
    View getWebView();

    void clearCache(boolean includeDiskFiles);

    void onDestroy();

    void onPause();

    void onResume();

    /**
     * An active view runs its timers; an inactive one is paused.
     */
    void setActive(boolean active);

    /**
     * A secondary view closes on Back once its history is exhausted.
     */
    void setSecondary(boolean secondary);
}
