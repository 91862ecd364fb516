/*
 * Applies a prepared matrix as the transform of the camera preview TextureView, replacing any
 * earlier transform.
 */
package app.callbacks;

import android.graphics.Matrix;
import android.view.TextureView;

import com.elnodex.omnivox.activity.CameraActivity;
import app.resources.R;

public class PreviewTransformTask implements Runnable {
    public final CameraActivity activity;
    public final Matrix matrix;

    public PreviewTransformTask(CameraActivity activity, Matrix matrix) {
        this.activity = activity;
        this.matrix = matrix;
    }

    @Override
    public void run() {
        ((TextureView) this.activity.findViewById(R.id.cameraPreviewSurface)).setTransform(this.matrix);
    }
}
