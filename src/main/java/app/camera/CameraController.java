package app.camera;

import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import com.elnodex.omnivox.activity.CameraActivity;

import app.callbacks.CameraRetryTask;
import app.callbacks.OverlayFadeOut;

/**
 * Drives a camera2 preview and still-capture sequence. Capture results arrive on backgroundHandler
 * and advance captureState. When listener is non-null it must be a CameraActivity, because it is
 * cast to one.
 */
public class CameraController {
    /**
     * The device's OpenUDID id, sent in the user agent once loaded.
     */
    public static boolean deviceIdLoaded;
    public static String deviceId;

    /**
     * Camera error instructions to provide user with feedback on how to resolve the issue.
     */
    public enum CameraError {
        /**
         * Camera has been disabled due to device policy.
         */
        CAMERA_DISABLED,

        /**
         * Camera has been disconnected.
         */
        CAMERA_DISCONNECTED,

        /**
         * Silent error regarding camera.
         */
        CAMERA_ERROR,

        /**
         * User has other apps with camera access open.
         */
        CAMERA_IN_USE,

        /**
         * Maximum number of open cameras reached.
         */
        MAX_CAMERAS_IN_USE,

        /**
         * Unable to access camera due to Android error.
         */
        CAMERA_SERVICE_ERROR
    }

    /**
     * Facing of the camera.
     */
    public enum CameraFacing {
        FRONT,
        BACK
    }

    /**
     * Enum representing the current capture state.
     */
    public enum CaptureState {
        /**
         * Nothing to do.
         */
        IDLE,

        /**
         * Waiting for the last capture result (if one was recently queued up).
         */
        STILL_IMAGE_GET_LAST_CAPTURE_RESULT,

        /**
         * Waiting for auto-exposure precapture sequence to finish.
         */
        STILL_IMAGE_WAIT_PRECAPTURE,

        /**
         * Waiting for an indication that the still image is ready to be read.
         */
        STILL_IMAGE_READ_IMAGE,

        /**
         * Waiting for camera to unlock focus triggered when capturing a still image.
         */
        STILL_IMAGE_UNLOCK_FOCUS,

        /**
         * Waiting for camera to focus when custom focus area was defined.
         */
        FOCUS_ON_POINT_WAIT_FOCUS
    }

    /**
     * Implement this interface to receive events related to CameraController.
     */
    public interface CameraListener { }

    /**
     * Listens to capture events from the camera.
     */
    public CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureProgressed(
                        CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                    // Partial and completed results both advance the state machine. Only
                    // FOCUS_ON_POINT_WAIT_FOCUS checks isCompleted.
                    processCaptureResult(partialResult, /* isCompleted */ false);
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                               TotalCaptureResult result) {
                    processCaptureResult(result, /* isCompleted */ true);
                }
            };

    /** Synchronization primitive for thread locking. */
    public final Object lock = new Object();

    /** Reference to listener for camera events. */
    public CameraListener listener;

    // Flags and settings, and other member fields
    public boolean stopRequested = false;
    /**
     * Set only by closeCamera and never reset. Once set, every operation returns early.
     */
    public boolean closed = false;
    public Size previewSize = null;
    public Size pictureSize = null;
    public Surface surface = null;
    public ImageReader imageReader = null;
    public boolean openInProgress = false;
    public boolean keepBackgroundThread = false;
    public boolean previewStarted = false;
    public long captureStartTime;
    /**
     * Set when the flash precapture trigger is sent, and cleared once the AE state reports the
     * precapture sequence running. Until then FLASH_REQUIRED does not end the wait.
     */
    public boolean awaitingPrecapture = false;
    /**
     * A Surface.ROTATION_* value, or -1 to leave JPEG orientation at 0.
     */
    public int displayRotation;

    public Matrix sensorRotationMatrix, inverseSensorRotationMatrix, displayRotationMatrix, inverseDisplayRotationMatrix;
    public CameraDevice cameraDevice = null;
    public CameraManager cameraManager;

    /**
     * Handles operations about still capture which need to be done on a background thread.
     */
    public final HandlerThread backgroundThread;
    public final Handler backgroundHandler;

    /**
     * Current stage of still capture. Returns to IDLE once focus has been unlocked.
     */
    public CaptureState captureState = CaptureState.IDLE;

    /**
     * The current auto-focus mode.
     */
    public int afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;

    /**
     * Set whenever preparing to capture the still input.
     */
    public boolean stillCapturePending = false;

    public CameraCaptureSession captureSession = null;

    /**
     * Cache the most recent result.
     */
    public CaptureResult lastCaptureResult;

    /**
     * If set, use auto-exposure with automatic flash.
     */
    public boolean autoExposure = false;

    /**
     * If set, return to on-demand auto focus after a still capture instead of continuous focus.
     */
    public boolean autoFocusLock = false;

    /**
     * Constructor.
     *
     * @param cameraManager CameraManager to use.
     * @param listener CameraListener to receive events from CameraController.
     */
    public CameraController(CameraManager cameraManager, CameraListener listener) {
        this.cameraManager = cameraManager;
        this.listener = listener;

        sensorRotationMatrix = new Matrix();
        inverseSensorRotationMatrix = new Matrix();
        displayRotationMatrix = new Matrix();
        inverseDisplayRotationMatrix = new Matrix();

        // Each controller starts its own thread here. closeCamera quits it unless
        // keepBackgroundThread is set.
        backgroundThread = new HandlerThread("CameraControllerBackgroundThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Any unrecognized value maps to 0 degrees.
     */
    public static int rotationToDegrees(int rotation) {
        switch(rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }

        return 0;
    }

    /**
     * Maps the old point, in coordinate space of the given size, to the new point, using the given
     * matrix.
     *
     * @param oldPoint Old point
     * @param oldSize Size of old coordinate space
     * @param matrix Matrix defining new coordinate space
     * @return New point oldPoint in the space defined by the Matrix
     */
    public static Point mapPoint(Point oldPoint, Size oldSize, Matrix matrix) {
        float[] vector = new float[]{oldPoint.x, oldPoint.y};
        // mapVectors ignores translation, so only rotation, scale and flips apply to the point.
        matrix.mapVectors(vector);

        int newX = (int)vector[0];
        int newY = (int)vector[1];

        vector = new float[]{oldSize.getWidth(), oldSize.getHeight()};
        matrix.mapVectors(vector);

        // A negative mapped size means this axis is flipped, so the coordinate is mirrored into
        // 0..size-1. Example: a width that maps to -640 and x that maps to -10 give 640 - 10 - 1 =
        // 629.
        if (vector[0] < 0) {
            newX = Math.abs((int) vector[0]) - Math.abs(newX) - 1;
        }

        if (vector[1] < 0) {
            newY = Math.abs((int) vector[1]) - Math.abs(newY) - 1;
        }

        return new Point(newX, newY);
    }

    /**
     * Convert oldSize in the old coordinate space into the new coordinate space defined by the
     * provided matrix.
     *
     * @param oldSize Size to map
     * @param matrix Matrix defining new coordinate space
     * @return oldSize mapped to the coordinate space of matrix
     */
    public static Size mapSize(Size oldSize, Matrix matrix) {
        float[] vector = new float[]{oldSize.getWidth(), oldSize.getHeight()};
        matrix.mapVectors(vector);
        // abs undoes the sign from rotation or flips. Example: rotating 640x480 by 90 degrees maps
        // to (-480, 640), giving 480x640.
        return new Size(Math.abs((int)vector[0]), Math.abs((int)vector[1]));
    }

    /**
     * Closes the camera device then stops the background thread (assuming keepBackgroundThread
     * is not set).
     */
    public void closeCamera() {
        // The session is closed before the device that owns it, and both before the reader and
        // surface they write to.
        if(captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if(imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        if(surface != null) {
            surface.release();
            surface = null;
        }

        // The closed check prevents a second quit. The thread is final, so a closed controller
        // cannot be reopened.
        if(!closed && !keepBackgroundThread){
            backgroundThread.quitSafely();
        }

        cameraManager = null;
        closed = true;
    }

    /**
     * Initiates a repeating video stream to the surface view.
     */
    public void startRepeatingRequest() {
        if(isClosed()) return;

        try {
            CaptureRequest.Builder builder = createRequestBuilder();

            // Repeating results go to captureCallback on the background thread, which drives
            // processCaptureResult.
            captureSession.setRepeatingRequest(builder.build(), captureCallback, backgroundHandler);
        } catch(CameraAccessException ex) {
           handleCameraError(ex);
        }
    }

    /**
     * @return True if the camera is closed or the user has requested the app to stop.
     */
    public boolean isClosed() {
        // closed is read without the lock; stopRequested is read under it.
        if(closed) return true;

        synchronized (lock) {
            return stopRequested;
        }
    }

    /**
     * Create the capture request builder with auto exposure if required.
     *
     * @return Resulting CaptureRequest.Builder.
     * @throws CameraAccessException Thrown by createCaptureRequest.
     */
    public CaptureRequest.Builder createRequestBuilder() throws CameraAccessException {
        // cameraDevice and surface must already be set.
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

        builder.addTarget(surface);

        if(autoExposure) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }

        // afMode carries the current focus mode into every preview and trigger request.
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);

        return builder;
    }

    /**
     * Handler for hard camera errors. Closes the camera, raises the error to the listener.
     *
     * @param exception CameraAccessException thrown.
     */
    public void handleCameraError(CameraAccessException exception) {
        int reason = exception.getReason();
        CameraError errorReason;

        // Reasons not listed here fall back to CAMERA_ERROR. CAMERA_SERVICE_ERROR is never
        // produced here.
        switch(reason) {
            case CameraAccessException.CAMERA_DISABLED:
                errorReason = CameraError.CAMERA_DISABLED;
                break;
            case CameraAccessException.CAMERA_DISCONNECTED:
                errorReason = CameraError.CAMERA_DISCONNECTED;
                break;
            case CameraAccessException.CAMERA_IN_USE:
                errorReason = CameraError.CAMERA_IN_USE;
                break;
            case CameraAccessException.CAMERA_ERROR:
                errorReason = CameraError.CAMERA_ERROR;
                break;
            case CameraAccessException.MAX_CAMERAS_IN_USE:
                errorReason = CameraError.MAX_CAMERAS_IN_USE;
                break;
            default:
                errorReason = CameraError.CAMERA_ERROR;
                break;
        }

        notifyError(errorReason);
    }

    /**
     * Closes the camera, then passes the error to the listener.
     *
     * @param cameraError Error that occurred.
     */
    public void notifyError(final CameraError cameraError) {
        // The camera is closed before the listener is notified, so any error ends this controller.
        closeCamera();

        synchronized (lock) {
            if(listener != null) {
                CameraActivity activity = (CameraActivity) listener;
                // Posted to the activity's UI handler, because this can run on the background
                // thread.
                activity.mainHandler.post(new CameraRetryTask(activity, cameraError));
            }
        }
    }

    /**
     * On precapture trigger completed, set us up for the follow-up.
     */
    public void captureStillImage() {
        if(isClosed()) return;
        // No case handles STILL_IMAGE_READ_IMAGE, so results from captureCallback are ignored
        // until the still completes.
        captureState = CaptureState.STILL_IMAGE_READ_IMAGE;

        try {
            final CaptureRequest.Builder builder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            builder.addTarget(imageReader.getSurface());

            if(autoExposure) {
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            }

            int rotation = 0;
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());

            if(displayRotation != -1) {
                rotation = rotationToDegrees(displayRotation);
                // Rounds to the nearest multiple of 90. Example: 90 gives 135 / 90 * 90 = 90, so
                // valid inputs stay unchanged.
                rotation = (rotation + 45) / 90 * 90;

                int sign = 1;
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The front sensor is mirrored, so its display rotation counts in the opposite
                // direction.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    sign = -1;
                }
                rotation = sign * rotation;

                Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (sensorOrientation == null) {
                    sensorOrientation = 0;
                }
                // Example: sensor 90 with display 90 gives 0 on the back camera and (90 + 90 +
                // 360) % 360 = 180 on the front. Adding 360 keeps the result non-negative.
                rotation = (sensorOrientation - rotation + 360) % 360;
            }

            builder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
            // The preview is stopped and queued requests are dropped so the still request runs
            // next. The unlock step restarts the preview.
            captureSession.stopRepeating();
            captureSession.abortCaptures();

            // This callback handles only the still frame and does not pass through
            // processCaptureResult.
            captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    if(!isClosed()) {
                        captureState = CaptureState.STILL_IMAGE_UNLOCK_FOCUS;

                        try {
                            // afMode is set first so both the cancel request and the restarted
                            // preview use it.
                            afMode = autoFocusLock ? CaptureRequest.CONTROL_AF_MODE_AUTO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                            CaptureRequest.Builder builder = createRequestBuilder();

                            // Cancelling the trigger releases the focus lock. The result of this
                            // request arrives in STILL_IMAGE_UNLOCK_FOCUS.
                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                            captureSession.capture(builder.build(), captureCallback, backgroundHandler);
                        } catch(CameraAccessException ex) {
                            handleCameraError(ex);
                        }
                    }

                    // Cleared even when the controller has closed during the capture.
                    stillCapturePending = false;

                    synchronized (lock) {
                        if (listener != null) {
                            CameraActivity activity = (CameraActivity) listener;
                        }
                    }
                }
            }, backgroundHandler);
        } catch(CameraAccessException ex) {
            handleCameraError(ex);
        }
    }

    /**
     * Wait for the precapture sequence to be done and to acknowledge no re-trigger is required.
     * Then, capture the still image.
     *
     * @param result Most recent still capture result.
     * @param isCompleted Whether the result is a completed (not partial) capture result.
     */
    public void processCaptureResult(CaptureResult result, boolean isCompleted) {
        if(isClosed()) return;

        switch (captureState) {
            case IDLE:
                break;

            case STILL_IMAGE_GET_LAST_CAPTURE_RESULT:
                // Only the first result seen in this state decides which triggers to send.
                lastCaptureResult = result;
                if(!isClosed()) {
                    try {
                        boolean triggerSent = false;
                        awaitingPrecapture = false;
                        Integer currentFocusMode = lastCaptureResult.get(CaptureResult.CONTROL_AF_MODE);

                        // Trigger autofocus when an on-demand focus mode (auto or macro) is active.

                        if(currentFocusMode != null && (currentFocusMode == CaptureResult.CONTROL_AF_MODE_AUTO ||
                                currentFocusMode == CaptureResult.CONTROL_AF_MODE_MACRO)) {
                            // Only on-demand focus modes need an explicit trigger; continuous
                            // modes refocus on their own.
                            CaptureRequest.Builder builder = createRequestBuilder();

                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                            captureSession.capture(builder.build(), captureCallback, backgroundHandler);

                            triggerSent = true;
                        }

                        // When auto-exposure is enabled and the flash is required, trigger the precapture sequence.

                        if(autoExposure) {
                            Integer currentExposureState = lastCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                            if(currentExposureState != null && currentExposureState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                                CaptureRequest.Builder builder = createRequestBuilder();
                                builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                                captureSession.capture(builder.build(), captureCallback, backgroundHandler);
                                triggerSent = true;
                                awaitingPrecapture = true;
                            }
                        }

                        // If any trigger was sent, wait for it to settle. Otherwise capture at
                        // once.
                        if(triggerSent) {
                            captureState = CaptureState.STILL_IMAGE_WAIT_PRECAPTURE;
                            // Start of the 1500 ms wait checked in STILL_IMAGE_WAIT_PRECAPTURE.
                            captureStartTime = SystemClock.elapsedRealtime();
                        } else {
                            captureStillImage();
                        }
                    } catch(CameraAccessException ex) {
                        handleCameraError(ex);
                    }
                }
                break;

            case STILL_IMAGE_WAIT_PRECAPTURE: {
                // Timeout in 1.5 seconds
                boolean timeoutMet = SystemClock.elapsedRealtime() - captureStartTime > 1500;
                boolean isPrecaptureDone = false;

                // Check auto exposure state has reached an appropriate state to proceed

                Integer currentExposureState = result.get(CaptureResult.CONTROL_AE_STATE);

                // A device that reports no AE state never blocks the capture.
                if(currentExposureState == null) {
                    isPrecaptureDone = true;
                } else {
                    switch(currentExposureState) {
                        case CaptureResult.CONTROL_AE_STATE_CONVERGED:
                        case CaptureResult.CONTROL_AE_STATE_LOCKED:
                            isPrecaptureDone = true;
                            break;
                        case CaptureResult.CONTROL_AE_STATE_PRECAPTURE:
                            awaitingPrecapture = false;
                            break;
                        // FLASH_REQUIRED counts as settled once a triggered precapture has run.
                        case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                            isPrecaptureDone = !awaitingPrecapture;
                    }
                }

                // Check auto focus state has reached an appropriate state to proceed

                boolean isFocusDone = true;
                Integer currentFocusMode = result.get(CaptureResult.CONTROL_AF_MODE);

                if(currentFocusMode != null && (currentFocusMode == CaptureResult.CONTROL_AF_MODE_AUTO ||
                        currentFocusMode == CaptureResult.CONTROL_AF_MODE_MACRO)) {
                    Integer currentAFState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A missing AF state counts as done. Otherwise only locked or passive-focused
                    // states end the wait.
                    if(currentAFState != null && currentAFState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED &&
                            currentAFState != CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED  &&
                            currentAFState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        isFocusDone = false;
                    }
                }

                // After the timeout the still is captured regardless of state, so a device that
                // never settles cannot stall the capture.
                if((isPrecaptureDone && isFocusDone) || timeoutMet) {
                    captureStillImage();
                }
                break;
            }

            case STILL_IMAGE_UNLOCK_FOCUS: {
                // The first result in this state returns to IDLE and restarts the preview.
                captureState = CaptureState.IDLE;
                startRepeatingRequest();
                break;
            }

            case FOCUS_ON_POINT_WAIT_FOCUS: {
                Integer currentAFState = result.get(CaptureResult.CONTROL_AF_STATE);

                // Partial results are skipped. The first completed result ends the wait whatever
                // the AF state is.
                if(isCompleted) {
                    captureState = CaptureState.IDLE;

                    synchronized (lock) {
                        if(listener != null) {
                            CameraActivity activity = (CameraActivity) listener;
                            activity.mainHandler.post(new OverlayFadeOut(activity));
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Scales a point from the preview coordinate space into the given size, keeping the preview's
     * aspect ratio and centering the scaled preview.
     *
     * @param previewSize Size of the preview image
     * @param point Point in the preview image
     * @param sensorSize Size the preview is fitted into
     * @return Returns the transformed point.
     */
    public Point transformPointToView(Size previewSize, Point point, Size sensorSize) {
        // Fits the preview inside sensorSize and centres it. Example: 640x480 into 1080x1080 gives
        // scale 1.6875, a scaled size of 1080x810 and an offset of (0, 135), so (320, 240) maps to
        // (540, 540).
        float scale = Math.min(sensorSize.getWidth() / (float) previewSize.getWidth(),
                sensorSize.getHeight() / (float) previewSize.getHeight());

        Size scaledSize = new Size((int)(previewSize.getWidth() * scale),
                (int)(previewSize.getHeight() * scale));

        Point offset = new Point((int)(sensorSize.getWidth() / 2.0f - scaledSize.getWidth() / 2.0f),
                (int)(sensorSize.getHeight() /2.0f - scaledSize.getHeight() / 2.0f));

        return new Point((int)(point.x * scale + offset.x), (int)(point.y * scale + offset.y));
    }
}
