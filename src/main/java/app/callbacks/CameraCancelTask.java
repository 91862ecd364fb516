package app.callbacks;

import com.elnodex.omnivox.activity.CameraActivity;

/**
 * This ends the camera activity with result 0 (RESULT_CANCELED) and no data.
 */
public class CameraCancelTask implements Runnable {
    public final CameraActivity activity;

    public CameraCancelTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
