package app.callbacks;

import android.app.Activity;

import com.elnodex.omnivox.activity.CameraActivity;

/**
 * This ends the camera activity with RESULT_CANCELED and no data.
 */
public class CameraCancelTask implements Runnable {
    public final CameraActivity activity;

    public CameraCancelTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
