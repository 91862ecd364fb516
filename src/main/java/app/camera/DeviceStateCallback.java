/*
 * Receives lifecycle events for the device opened by CameraOpener. A successful open stores the
 * device and creates a session over the preview surface and the JPEG reader's surface, handing on
 * to SessionStateCallback. Disconnects and errors close the device and report a CameraError, and
 * the final close stops the background thread.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;

import java.util.Arrays;

public class DeviceStateCallback extends CameraDevice.StateCallback {

    public final CameraController controller;

    @Override
    public void onClosed(CameraDevice cameraDevice) {
        super.onClosed(cameraDevice);
        // Runs once the device is fully closed. quitSafely lets messages already queued finish
        // before the background looper stops.
        controller.backgroundThread.quitSafely();
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        cameraDevice.close();
        controller.notifyError(CameraController.CameraError.CAMERA_DISCONNECTED);
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        cameraDevice.close();
        CameraController.CameraError cameraError;

        // Each framework error code maps to the matching controller error; unknown codes fall back
        // to CAMERA_ERROR.
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                cameraError = CameraController.CameraError.CAMERA_ERROR;
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                cameraError = CameraController.CameraError.CAMERA_IN_USE;
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                cameraError = CameraController.CameraError.CAMERA_DISABLED;
                break;

            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                cameraError = CameraController.CameraError.MAX_CAMERAS_IN_USE;
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                cameraError = CameraController.CameraError.CAMERA_SERVICE_ERROR;
                break;

            default:
                cameraError = CameraController.CameraError.CAMERA_ERROR;
                break;
        }

        controller.notifyError(cameraError);
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // If the controller closed while the open was pending, the device is closed at once
        // instead of being stored, and no session is created.
        if (!controller.isClosed()) {
            // Records that the background thread is still needed, then keeps the device for later
            // requests.
            controller.keepBackgroundThread = true;
            controller.cameraDevice = cameraDevice;
            try {
                // Both surfaces must already be set by CameraOpener; session events arrive on the
                // background handler.
                controller.cameraDevice.createCaptureSession(
                        Arrays.asList(controller.surface, controller.imageReader.getSurface()),
                        new SessionStateCallback(controller), controller.backgroundHandler);
            }
            catch (CameraAccessException err) {
                controller.handleCameraError(err);
            }
        } else {
            cameraDevice.close();
        }
    }

    public DeviceStateCallback(CameraController cameraController) {
        this.controller = cameraController;
    }
}
