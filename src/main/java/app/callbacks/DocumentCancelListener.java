/*
 * When the document dialog is cancelled, removes the pending download and reports a UserCancelled
 * state to the page's Display.ViewDocument callback.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.elnodex.omnivox.activity.JsCallbackRunnable;
import com.elnodex.omnivox.activity.OVXWebViewActivity;

public class DocumentCancelListener implements DialogInterface.OnCancelListener {
    public final OVXWebViewActivity activity;

    public DocumentCancelListener(OVXWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        long downloadId = this.activity.downloadId;
        // -1 means no download is tracked; cancelling then does nothing and no callback fires.
        if (downloadId != -1) {
            this.activity.downloadManager.remove(downloadId);
            this.activity.runOnUiThread(new JsCallbackRunnable(activity, "{State:'UserCancelled'}", "Display.ViewDocument"));
        }
    }
}
