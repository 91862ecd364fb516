/*
 * onCreate passes an instance to WebBridge.setFileChooserHandler, so the controller can reach the
 * activity that owns it.
 */
package app.callbacks;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

/**
 * BridgeHandler declares no methods, so this only carries the activity.
 */
public class FileChooserHandler implements WebBridge.BridgeHandler {
    public final OVXWebViewActivity activity;

    public FileChooserHandler(OVXWebViewActivity activity) {
        this.activity = activity;
    }
}
