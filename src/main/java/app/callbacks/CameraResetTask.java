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
        CameraActivity host = this.activity;
        host.opening = false;
        // Resetting the counter restarts the retry delays from one second for the next
        // CAMERA_IN_USE error.
        host.pendingFlag = 0;
        host.findViewById(R.id.cameraPreviewOverlay).setVisibility(View.VISIBLE);
        host.findViewById(R.id.cameraLoadingOverlay).setVisibility(View.GONE);
    }
}
