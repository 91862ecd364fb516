package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

/**
 * BridgeImageListener declares no methods, so this only carries the activity.
 */
public class ViewerListenerOne implements WebBridge.BridgeImageListener {
    public final OVXWebViewActivity activity;

    public ViewerListenerOne(OVXWebViewActivity activity) {
        this.activity = activity;
    }
}
