/*
 * Handles the capture session created in DeviceStateCallback.onOpened. On success it stores the
 * session and, if the controller is still open, sends one request whose PreviewCaptureCallback
 * starts the repeating preview. A failed configuration reports CAMERA_ERROR.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public class SessionStateCallback extends CameraCaptureSession.StateCallback {

    public final CameraController controller;

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // Stored before the closed check, so the controller holds the session in both cases.
        controller.captureSession = session;
        if (!controller.isClosed()) {
            try {
                CaptureRequest.Builder requestBuilder = controller.createRequestBuilder();

                controller.captureSession.capture(requestBuilder.build(), new PreviewCaptureCallback(controller), controller.backgroundHandler);
            }
            catch (CameraAccessException err) {
                controller.handleCameraError(err);
            }
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        controller.notifyError(CameraController.CameraError.CAMERA_ERROR);
    }

    public SessionStateCallback(CameraController cameraController) {
        this.controller = cameraController;
    }
}
