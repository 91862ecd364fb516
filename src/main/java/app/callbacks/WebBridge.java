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
    /**
     * These types declare no members, so implementers are told apart only by type.
     */
    interface BridgeHandler {

    }

    interface BridgeImageListener {

    }

    interface BridgeCallback {

    }

    class BridgeCallbackHolder {
        /**
         * The field is public and non-final, so the callback can be swapped after the holder is
         * handed out.
         */
        public BridgeCallback callback;

        public BridgeCallbackHolder(BridgeCallback callback) {
            this.callback = callback;
        }
    }

    class BridgeRequest {

    }

    String getCurrentUrl();

    boolean hasPendingLoad();

    void bindHandler(BridgeHandler handler);

    void loadUrl(String url);

    void reload();

    boolean isReady();

    Object createHandler(BridgeCallback callback);

    void handleImage(BridgeImageListener listener);

    /**
     * The callback may be null when the script's result is not needed.
     */
    void evaluateScript(String script, ValueCallback<String> callback);

    void showMessage(String message);

    void restoreState(Bundle bundle);

    void saveState(Bundle bundle);

    void clearState();

    void releaseResources();

    void applyTransform(BridgeRequest request);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void uploadFile(String fileName, byte[] data);

    void setScrollEnabled(boolean scrollEnabled);

    void setLayoutParams(LinearLayout.LayoutParams layoutParams);

    String decorateUrl(String webUrl);

    void addJavascriptInterface(Object object, String name);

    View getWebView();

    void setLoading(boolean loading);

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
