/*
 * Starts a one-shot auto focus at a touched preview point. The point is mirrored for the front
 * lens, passed through the controller's display and sensor rotations, scaled to the picture size
 * and then to the sensor's active array, and wrapped in a square metering region. The run then
 * sets the capture state to FOCUS_ON_POINT_WAIT_FOCUS, triggers auto focus on that region with
 * afMode set to auto, and sets the repeating preview request again.
 */
package app.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

public class FocusOnPoint implements Runnable {

    public final CameraController controller;
    public final Point point;
    /**
     * Half the side of the square focus region, in active-array pixels, because the region is
     * built after the point is mapped to the sensor array.
     */
    public final int radius;

    @Override
    public void run() {
        Point point = this.point;
        try {
            CameraCharacteristics cameraCharacteristics = controller.cameraManager.getCameraCharacteristics(controller.cameraDevice.getId());
            Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

            boolean mirrored = lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
            if (mirrored) {
                // Front-camera previews are mirrored, so x is flipped: on a 1080-wide preview,
                // x=100 becomes 979.
                point = new Point(controller.previewSize.getWidth() - point.x - 1, point.y);
            }

            Size viewSize = CameraController.mapSize(controller.previewSize, controller.displayRotationMatrix);
            point = CameraController.mapPoint(point, controller.previewSize, controller.displayRotationMatrix);
            point = CameraController.mapPoint(point, viewSize, controller.sensorRotationMatrix);
            point = controller.transformPointToView(CameraController.mapSize(viewSize, controller.sensorRotationMatrix), point, controller.pictureSize);
            Rect sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            point = controller.transformPointToView(controller.pictureSize, point, new Size(sensorArraySize.width(), sensorArraySize.height()));

            // Left and top are clamped at 0 while the size stays radius*2, so near the edge the
            // region shifts right or down. With radius 50 and point (30, 400), the region starts
            // at (0, 350) and is 100x100.
            MeteringRectangle region = new MeteringRectangle(Math.max(point.x - radius, 0), Math.max(point.y - radius, 0), radius * 2, radius * 2, MeteringRectangle.METERING_WEIGHT_MAX);

            controller.captureState = CameraController.CaptureState.FOCUS_ON_POINT_WAIT_FOCUS;

            // Switch the focus mode to auto:
            controller.afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;

            // Build capture request that focuses on the specified region:
            CaptureRequest.Builder requestBuilder = controller.createRequestBuilder();
            // AF_REGIONS together with AF_TRIGGER_START asks the camera to run one focus scan over
            // the region.
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] { region });
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            // Initiate capture:
            controller.captureSession.capture(requestBuilder.build(), controller.captureCallback, controller.backgroundHandler);

            // The repeating request is stopped and set again from a fresh builder after the
            // trigger capture has been queued.
            controller.captureSession.stopRepeating();

            // Return to the repeating preview request:
            CaptureRequest.Builder builder = controller.createRequestBuilder();
            controller.captureSession.setRepeatingRequest(builder.build(), controller.captureCallback, controller.backgroundHandler);

        }
        catch (CameraAccessException err) {
            controller.handleCameraError(err);
        }
    }

    public FocusOnPoint(CameraController controller, Point point, int radius) {
        this.controller = controller;
        this.point = point;
        this.radius = radius;
    }
}
