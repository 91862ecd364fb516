package app.callbacks;

import android.app.Activity;

import com.elnodex.omnivox.activity.CameraActivity;
import app.camera.CameraController;

public class CameraRetryTask implements Runnable {
    public final CameraActivity activity;
    public final CameraController.CameraError error;

    public CameraRetryTask(CameraActivity activity, CameraController.CameraError error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        if (this.activity.opening && this.error == CameraController.CameraError.CAMERA_IN_USE) {
            // Only CAMERA_IN_USE while opening is retried, at most four times. Any other error, or
            // a fifth failure, ends the activity with RESULT_CANCELED.
            if (this.activity.retryCount < 4) {
                // Retry with a growing delay: 1s, 3s, 9s, 27s
                int delay = (int) Math.pow(3.0, this.activity.retryCount);
                this.activity.closeCamera();
                this.activity.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.restartCamera();
                    }
                }, delay * 1000);
                // The counter is raised after the delay is computed, so attempt n waits 3^n
                // seconds.
                this.activity.retryCount++;
                return;
            }
        }
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
