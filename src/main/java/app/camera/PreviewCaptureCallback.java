/*
 * Receives capture events for the preview. A started capture switches to the repeating request,
 * marks the open as finished and the preview as running, and asks the activity to reset. Completed
 * and partial results both go to processCaptureResult, with a flag that tells which kind they are.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.callbacks.CameraResetTask;

import com.elnodex.omnivox.activity.CameraActivity;

public class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback {

    public final CameraController controller;

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        // The repeating preview starts here. Setting previewStarted afterwards makes later
        // CameraOpener runs return without opening.
        controller.startRepeatingRequest();
        controller.openInProgress = false;
        controller.previewStarted = true;
        // The reset task is posted only while a listener is attached; the listener is read under
        // the controller's lock.
        synchronized (controller.lock) {
            if (controller.listener != null) {
                ((CameraActivity) controller.listener).mainHandler.post(new CameraResetTask((CameraActivity) controller.listener));
            }
        }
        super.onCaptureStarted(session, request, timestamp, frameNumber);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // true marks a complete result; onCaptureProgressed passes false for partial ones.
        controller.processCaptureResult(result, true);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        controller.processCaptureResult(partialResult, false);
    }

    public PreviewCaptureCallback(CameraController cameraController) {
        this.controller = cameraController;
    }
}
