package app.callbacks;

import com.elnodex.omnivox.activity.CameraActivity;
import app.camera.CameraController;

public class CameraRetryTask implements Runnable {
    public final CameraActivity activity;
    public final CameraController.CameraError state;

    public CameraRetryTask(CameraActivity activity, CameraController.CameraError state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        CameraActivity host = this.activity;
        if (host.opening && this.state == CameraController.CameraError.CAMERA_IN_USE) {
            // Only CAMERA_IN_USE while opening is retried, at most four times. Any other error, or
            // a fifth failure, ends the activity with result 0.
            if (host.pendingFlag < 4) {
                // Retry with a growing delay: 1s, 3s, 9s, 27s
                int delay = (int) Math.pow(3.0, (double) host.pendingFlag);
                this.activity.closeCamera();
                this.activity.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraRetryTask.this.activity.restartCamera();
                    }
                }, (long) (delay * 1000));
                CameraActivity host2 = this.activity;
                // The counter is raised after the delay is computed, so attempt n waits 3^n
                // seconds.
                host2.pendingFlag = host2.pendingFlag + 1;
                return;
            }
        }
        host.setResult(0);
        this.activity.finish();
    }
}
