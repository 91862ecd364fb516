/*
 * Marks a still capture as pending, only on its first run. If the controller is open, it also
 * moves the capture state to reading the last capture result.
 */
package app.camera;

public class CaptureFallback implements Runnable {

    public final CameraController controller;

    @Override
    public void run() {
        if (controller.stillCapturePending) {
            return;
        }

        controller.stillCapturePending = true;
        if (!controller.isClosed()) {
            controller.captureState = CameraController.CaptureState.STILL_IMAGE_GET_LAST_CAPTURE_RESULT;
        }
    }

    public CaptureFallback(CameraController cameraController) {
        this.controller = cameraController;
    }
}
