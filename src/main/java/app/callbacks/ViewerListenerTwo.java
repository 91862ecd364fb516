package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

/**
 * BridgeHandler declares no methods, so this only carries the activity.
 */
public class ViewerListenerTwo implements WebBridge.BridgeHandler {
    public final OVXWebViewActivity activity;

    public ViewerListenerTwo(OVXWebViewActivity activity) {
        this.activity = activity;
    }
}
