/*
 * onCreate hands an instance to WebBridge.setDownloadHandler, which gives the controller a way
 * back to the screen that created it.
 */
package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

/**
 * BridgeImageListener declares no methods, so this only carries the activity.
 */
public class DownloadHandler implements WebBridge.BridgeImageListener {
    public final OVXWebViewActivity activity;

    public DownloadHandler(OVXWebViewActivity activity) {
        this.activity = activity;
    }
}
