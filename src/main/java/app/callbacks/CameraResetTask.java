/*
 * Marks the camera as done opening. It clears the opening flag and resets the retry counter that
 * the retry task reads, then shows the preview overlay and hides the loading overlay.
 */
package app.callbacks;

import android.view.View;

import com.elnodex.omnivox.activity.CameraActivity;
import app.resources.R;

public class CameraResetTask implements Runnable {
    public final CameraActivity activity;

    public CameraResetTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.opening = false;
        this.activity.retryCount = 0;
        this.activity.findViewById(R.id.cameraPreviewOverlay).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.cameraLoadingOverlay).setVisibility(View.GONE);
    }
}
