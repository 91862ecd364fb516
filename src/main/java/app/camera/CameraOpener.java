/*
 * Picks a camera by lens facing, stores focus, exposure, rotation and size settings on the shared
 * CameraController, posts the preview transform to the activity and starts opening the device.
 * Opening then goes through DeviceStateCallback, SessionStateCallback and PreviewCaptureCallback,
 * which clears openInProgress and sets previewStarted once the preview runs; until then another
 * run does nothing. The controller's matrices, pictureSize, surface and imageReader are written
 * here and read later by those callbacks and by FocusOnPoint, so they must be set before
 * openCamera is called.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import app.callbacks.CameraCancelTask;
import app.callbacks.PreviewTransformTask;

import com.elnodex.omnivox.activity.CameraActivity;

public class CameraOpener implements Runnable {

    public final CameraController controller;
    public final CameraController.CameraFacing facing;
    /**
     * Size of the preview view. It is stored on the controller and is the base for the display
     * mapping and the preview transform.
     */
    public final Size previewSize;
    /**
     * May be null; then only the picture size is chosen and no camera is opened.
     */
    public final SurfaceTexture surfaceTexture;
    /**
     * Display rotation code, converted to degrees by CameraController.rotationToDegrees before it
     * is applied.
     */
    public final int rotation;

    @Override
    public void run() {
        CameraCharacteristics cameraCharacteristics;

        // The open is skipped when the controller is closed, when an earlier open is still
        // running, or when the preview is already up.
        boolean shouldOpen = true;
        if (controller.isClosed()) {
            shouldOpen = false;
        } else if (controller.openInProgress || controller.previewStarted) {
            shouldOpen = false;
        }

        if (shouldOpen) {
            // Cleared in PreviewCaptureCallback.onCaptureStarted, or on the no-texture return
            // below.
            controller.openInProgress = true;

            controller.displayRotation = rotation;
            controller.previewSize = previewSize;

            // Get camera ID for the specified facing direction:
            String cameraId = null;
            try {
                String[] cameraIdList = controller.cameraManager.getCameraIdList();

                // Any facing other than FRONT asks for the back lens.
                int desiredFacing = facing == CameraController.CameraFacing.FRONT ?
                        CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
                // The first listed camera with the matching facing wins. Cameras whose
                // characteristics can't be read, that report no facing, or that are external are
                // passed over.
                for (String id : cameraIdList) {
                    try {
                        cameraCharacteristics = controller.cameraManager.getCameraCharacteristics(id);
                    }
                    catch (CameraAccessException err) {
                        continue;
                    }

                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing == null) {
                        continue;
                    }

                    if (lensFacing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                        continue;
                    }

                    if (lensFacing == desiredFacing) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (CameraAccessException err) {
                // Camera list unavailable: no camera is selected
            }

            // No matching camera: the controller is closed, and the activity, if a listener is
            // attached, is asked on its main thread to cancel. The listener is read under
            // controller.lock.
            if (cameraId == null) {
                controller.closeCamera();
                synchronized (controller.lock) {
                    if (controller.listener != null) {
                        ((CameraActivity) controller.listener).mainHandler.post(new CameraCancelTask((CameraActivity) controller.listener));
                    }
                }
            }
            else {
                try {
                    cameraCharacteristics = controller.cameraManager.getCameraCharacteristics(cameraId);

                    Integer hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    // A legacy or unreported hardware level switches to locked auto focus; this
                    // method only sets the flag and never clears it.
                    if (hardwareLevel == null || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        controller.autoFocusLock = true;
                    }

                    Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    // A null flash value counts as no flash, so auto exposure stays off.
                    controller.autoExposure = flashAvailable != null && flashAvailable;

                    // Locked focus uses single-shot AF_MODE_AUTO; otherwise the preview focuses
                    // continuously for still pictures.
                    if (controller.autoFocusLock) {
                        controller.afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                    } else {
                        controller.afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                    }

                    // Rotations are pre-multiplied onto the controller's existing matrices;
                    // inverseDisplayRotationMatrix receives the inverse of the display rotation.
                    controller.displayRotationMatrix.preRotate(CameraController.rotationToDegrees(rotation));
                    controller.displayRotationMatrix.invert(controller.inverseDisplayRotationMatrix);
                    // The preview size passed through the display rotation; it is the input to the
                    // sensor rotation further down.
                    Size viewSize = CameraController.mapSize(previewSize, controller.displayRotationMatrix);

                    Integer sensorOrientationAngle = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (sensorOrientationAngle != null) {
                        // Without a sensor orientation, sensorRotationMatrix and
                        // inverseSensorRotationMatrix keep whatever they held.
                        controller.sensorRotationMatrix.preRotate(-sensorOrientationAngle);
                        controller.sensorRotationMatrix.invert(controller.inverseSensorRotationMatrix);
                    }

                    // Get available resolutions:
                    StreamConfigurationMap configurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Without a stream configuration map no sizes can be chosen, so an error is
                    // reported and the open stops here.
                    if (configurationMap == null) {
                        controller.notifyError(CameraController.CameraError.CAMERA_ERROR);
                        return;
                    }

                    // Pick the output size whose area is closest to the rotated view's area:
                    Size rotatedViewSize = CameraController.mapSize(viewSize, controller.sensorRotationMatrix);
                    // Candidates are the sizes the camera can stream to a SurfaceTexture.
                    Size[] outputSizes = configurationMap.getOutputSizes(SurfaceTexture.class);

                    int targetWidth = rotatedViewSize.getWidth();
                    int targetHeight = rotatedViewSize.getHeight();
                    int targetArea = targetWidth * targetHeight;
                    // The first candidate seeds the search, so the loop always compares against a
                    // real size.
                    Size bestSize = outputSizes[0];
                    int sizeWidth = bestSize.getWidth();
                    int sizeHeight = bestSize.getHeight();
                    int sizeArea = sizeWidth * sizeHeight;
                    int bestDelta = sizeArea - targetArea;

                    for (Size size : outputSizes) {
                        sizeWidth = size.getWidth();
                        sizeHeight = size.getHeight();
                        sizeArea = sizeWidth * sizeHeight;
                        int sizeDelta = sizeArea - targetArea;
                        // A candidate farther from the target area than the best is skipped, and a
                        // closer one replaces it. At equal distance, the one above the target
                        // wins. For a 1000x1000 target (1,000,000), 1200x900 (delta +80,000) beats
                        // 920x1000 (delta -80,000).
                        if (Math.abs(sizeDelta) - Math.abs(bestDelta) > 0) {
                            continue;
                        }
                        if (Math.abs(sizeDelta) - Math.abs(bestDelta) < 0 ||
                                sizeDelta > bestDelta) {
                            bestSize = size;
                            bestDelta = sizeDelta;
                        }
                    }

                    // Set before the texture check, so the picture size is recorded even when
                    // nothing opens.
                    controller.pictureSize = bestSize;

                    // With no texture, the picture size is still recorded, but nothing is opened. A
                    // later open may run, from the matrices' starting state.
                    if (surfaceTexture == null) {
                        controller.openInProgress = false;
                        controller.displayRotationMatrix.reset();
                        controller.sensorRotationMatrix.reset();
                        return;
                    }

                    // The texture's buffers take the chosen size, so the preview Surface made from
                    // it streams at bestSize.
                    surfaceTexture.setDefaultBufferSize(bestSize.getWidth(), bestSize.getHeight());
                    controller.surface = new Surface(surfaceTexture);

                    // Each pre-call applies to points before the earlier calls. So a point is
                    // first scaled from preview size to rotated output size, then scaled by s,
                    // then shifted so the scaled image is centred on the origin, then rotated back
                    // by the display rotation, and last moved to the preview centre.
                    Matrix viewTransform = new Matrix();

                    // Center on the preview:
                    viewTransform.preTranslate(controller.previewSize.getWidth() / 2f, controller.previewSize.getHeight() / 2f);

                    // Put back in device orientation:
                    viewTransform.preRotate(- CameraController.rotationToDegrees(controller.displayRotation));

                    // rotatedSize is the picture size turned from sensor orientation back to view
                    // orientation; displaySize is the preview size in display orientation.
                    Size rotatedSize = CameraController.mapSize(controller.pictureSize, controller.inverseSensorRotationMatrix);
                    Size displaySize = CameraController.mapSize(controller.previewSize, controller.displayRotationMatrix);

                    float sx = displaySize.getWidth() / (float)rotatedSize.getWidth();
                    float sy = displaySize.getHeight() / (float)rotatedSize.getHeight();
                    // The larger scale fills the display and crops the overflow. With a 1080x1920
                    // display and a 1080x1440 rotated size, sx is 1.0 and sy is about 1.333, so s
                    // is 1.333. The image becomes 1440x1920, and 360 pixels of its width fall
                    // outside the view.
                    float s = Math.max(sx, sy);

                    viewTransform.preTranslate(-rotatedSize.getWidth() * s / 2, -rotatedSize.getHeight() * s / 2);
                    viewTransform.preScale(s, s);

                    // Scale from the preview size to the rotated output size:
                    float scaleX = rotatedSize.getWidth() / (float) controller.previewSize.getWidth();
                    float scaleY = rotatedSize.getHeight() / (float) controller.previewSize.getHeight();
                    viewTransform.preScale(scaleX, scaleY);

                    CameraController.mapSize(rotatedSize, controller.inverseDisplayRotationMatrix);

                    // The transform reaches the activity through its main handler; nothing is
                    // posted when no listener is attached.
                    synchronized (controller.lock) {
                        if (controller.listener != null) {
                            ((CameraActivity) controller.listener).mainHandler.post(new PreviewTransformTask((CameraActivity) controller.listener, viewTransform));
                        }
                    }

                    // Still captures use the largest JPEG size. On equal areas the first listed
                    // size stays, because the comparison is strict.
                    outputSizes = configurationMap.getOutputSizes(ImageFormat.JPEG);
                    Size captureSize = outputSizes[0];

                    sizeWidth = captureSize.getWidth();
                    sizeHeight = captureSize.getHeight();
                    int maximumArea = sizeWidth * sizeHeight;

                    for (Size size : outputSizes) {
                        sizeWidth = size.getWidth();
                        sizeHeight = size.getHeight();
                        int area = sizeWidth * sizeHeight;
                        if (area > maximumArea) {
                            maximumArea = area;
                            captureSize = size;
                        }
                    }

                    // Holds up to two JPEG images. Its listener runs on the background handler and
                    // passes the bytes to the activity.
                    controller.imageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.JPEG, 2);
                    controller.imageReader.setOnImageAvailableListener(new ImageAvailableListener(controller), controller.backgroundHandler);

                    // The surface and imageReader must already be set, because
                    // DeviceStateCallback.onOpened builds the capture session from both.
                    controller.cameraManager.openCamera(cameraId, new DeviceStateCallback(controller), controller.backgroundHandler);
                }
                catch (CameraAccessException err) {
                    // An access failure anywhere in setup or in openCamera goes to the
                    // controller's error handler.
                    controller.handleCameraError(err);
                }
            }
        }
    }

    /**
     * Only stores the arguments; all the work happens in run.
     */
    public CameraOpener(CameraController cameraController, CameraController.CameraFacing facing, Size previewSize, SurfaceTexture surfaceTexture, int rotation) {
        this.controller = cameraController;
        this.facing = facing;
        this.previewSize = previewSize;
        this.surfaceTexture = surfaceTexture;
        this.rotation = rotation;
    }
}
