/*
 * While the controller is open, copies each new JPEG from the controller's ImageReader into a byte
 * array and posts it to the activity's main thread for processing.
 */
package app.camera;

import android.media.Image;
import android.media.ImageReader;

import app.callbacks.CameraImageProcessor;

import com.elnodex.omnivox.activity.CameraActivity;

import java.nio.ByteBuffer;

public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

    public final CameraController controller;

    @Override
    public void onImageAvailable(ImageReader reader) {
        if (!controller.isClosed()) {
            // Reads from controller.imageReader, not from the reader argument. The image is closed
            // right after copying, which returns its buffer to the reader's two-image pool.
            Image image = controller.imageReader.acquireLatestImage();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] imageBytes = new byte[buffer.remaining()];
            buffer.get(imageBytes);
            image.close();

            synchronized (controller.lock) {
                if (controller.listener != null) {
                    ((CameraActivity) controller.listener).mainHandler.post(new CameraImageProcessor((CameraActivity) controller.listener, imageBytes));
                }
            }
        }
    }

    public ImageAvailableListener(CameraController controller) {
        this.controller = controller;
    }
}
