/*
 * Full-screen camera screen for taking photos, set up from intent extras for orientation, lens
 * facing and an optional framing overlay. It asks for camera permission if needed, then opens the
 * camera once the TextureView surface exists. Opening builds a CameraController and posts opener,
 * focus, capture and release tasks to that controller's background handler. restartCamera pairs
 * closeCamera with openCamera and is called on resume, on surface size changes and on landscape
 * rotation changes. The opening flag, the controller reference and mainHandler's queue are the
 * shared state that keeps the activity holding at most one controller and drops stale posted work.
 */
package com.elnodex.omnivox.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.CameraController;
import app.camera.CameraOpener;
import app.camera.CaptureFallback;
import app.camera.FocusOnPoint;
import app.camera.ReleaseTask;
import app.resources.DrawableResources;
import app.resources.IdRes;
import app.resources.LayoutResources;

/**
 *  Activité de la caméra utilisée pour
 *  prendre des photos
 */
public class CameraActivity extends AppCompatActivity implements CameraController.CameraListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_camera);

        // Any value other than ORIENTATION_LANDSCAPE (0) gives portrait below, including this
        // default, which is Configuration's portrait constant rather than one of this class's
        // values.
        orientation = getIntent().getIntExtra(ORIENTATION_EXTRA, Configuration.ORIENTATION_PORTRAIT);
        cameraFacing = getIntent().getIntExtra(CAMERA_FACING_EXTRA, CAMERA_FACING_BACK);
        // Any value without a case below, OVERLAY_NONE included, hides the overlay frame.
        overlayType = getIntent().getIntExtra(OVERLAY_EXTRA, OVERLAY_NONE);

        // The loading overlay is shown first; openCamera and restartCamera show it again on each
        // attempt.
        showLoadingOverlay();
        switch (overlayType) {
            case OVERLAY_TETE_ETUDIANT:
                ((ImageView)findViewById(IdRes.cameraOverlay)).setImageResource(DrawableResources.photo_etudiant);
                break;

            case OVERLAY_PASSEPORT:
                ((ImageView)findViewById(IdRes.cameraOverlay)).setImageResource(DrawableResources.frame_pass);
                break;

            case OVERLAY_SQUARE:
                ((ImageView)findViewById(IdRes.cameraOverlay)).setImageResource(DrawableResources.frame_cam_pc);
                break;

            default:
                // With no overlay, camera_frame_1 is hidden instead of an image being set on
                // cameraOverlay.
                findViewById(IdRes.camera_frame_1).setVisibility(View.GONE);
        }


        // Without permission the orientation is left unlocked and the camera stays closed:
        // openCamera checks hasCameraPermission, and the rotation listener ignores changes while
        // awaitingPermission is set.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            awaitingPermission = true;
            hasCameraPermission = false;
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        } else {
            hasCameraPermission = true;
            setRequestedOrientation((orientation == ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        findViewById(IdRes.button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While captureInProgress stays set, further taps post nothing; with no controller
                // the tap is ignored.
                if (cameraController != null && !captureInProgress) {
                    captureInProgress = true;
                    // The capture runs on the controller's background thread, after any task
                    // already queued there.
                    cameraController.backgroundHandler.post(new CaptureFallback(cameraController));
                }
            }
        });

        FrameLayout cameraFocus = findViewById(IdRes.camera_focus);
        focusView = new ImageView(CameraActivity.this);
        focusView.setImageResource(DrawableResources.focus_frame);
        focusView.setVisibility(View.GONE);
        // A square of 100 dp: at density 2.0 this is 200 × 200 pixels.
        focusView.setLayoutParams(new FrameLayout.LayoutParams(
            (int) (100 * getResources().getDisplayMetrics().density),
            (int) (100 * getResources().getDisplayMetrics().density)));
        cameraFocus.addView(focusView);
        cameraFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is consumed; returning false for other actions lets the rest of
                // the gesture pass on.
                if (cameraController != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The focus point is made relative to the view by subtracting its left and top
                    // offsets, while the frame below is placed with the raw event coordinates.
                    cameraController.backgroundHandler.post(new FocusOnPoint(cameraController, new Point((int)motionEvent.getX() - view.getLeft(), (int)motionEvent.getY() - view.getTop()), 100));

                    FrameLayout.LayoutParams focusViewParams = (FrameLayout.LayoutParams) focusView.getLayoutParams();
                    // Margins centre the frame on the touch: a tap at x 300 with a 200 px wide
                    // frame gives leftMargin 200. The frame starts GONE, so its width is 0 until
                    // it has been laid out, and the first tap puts its top-left corner at the
                    // touch.
                    focusViewParams.leftMargin = (int)motionEvent.getX() - focusView.getWidth() / 2;
                    focusViewParams.topMargin = (int)motionEvent.getY() - focusView.getHeight() / 2;
                    focusView.setLayoutParams(focusViewParams);

                    focusView.setVisibility(View.VISIBLE);
                    // Passing false lets each animation keep its own interpolator: an accelerating
                    // 200 ms fade-in runs alongside a decelerating 750 ms shrink from twice size
                    // to normal about the frame's centre.
                    AnimationSet anim = new AnimationSet(false);
                    AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
                    fadeAnim.setFillAfter(true);
                    fadeAnim.setInterpolator(new AccelerateInterpolator());
                    fadeAnim.setDuration(200);
                    anim.addAnimation(fadeAnim);
                    ScaleAnimation shrinkAnim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    shrinkAnim.setInterpolator(new DecelerateInterpolator());
                    shrinkAnim.setDuration(750);
                    anim.addAnimation(shrinkAnim);
                    focusView.startAnimation(anim);
                    focusShown = true;
                    return true;
                }
                return false;
            }
        });

        ((TextureView)findViewById(IdRes.cameraPreviewSurface)).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
                // Posting defers the open, and a closeCamera that runs first removes it from
                // mainHandler's queue.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        previewSize = new Size(width, height);
                        openCamera();
                    }
                });
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        previewSize = new Size(width, height);
                        // A size change restarts the camera so that a fresh CameraOpener receives
                        // the new preview size.
                        restartCamera();
                    }
                });
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {}
        });

        if (orientation == ORIENTATION_LANDSCAPE) {
            lastRotation = getWindowManager().getDefaultDisplay().getRotation();
            // Created only in landscape mode; onPause and onResume test the same condition before
            // using it, since it is null otherwise.
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int angle) {
                    final int newRotation = getWindowManager().getDefaultDisplay().getRotation();
                    // Fires on every sensor angle change, so it compares the display rotation and
                    // restarts only when that actually changed, and not while an open is pending
                    // or permission is awaited.
                    if (lastRotation != newRotation && !opening && !awaitingPermission) {
                        lastRotation = newRotation;
                        restartCamera();
                    }
                }
            };
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                awaitingPermission = false;
                hasCameraPermission = true;
                setRequestedOrientation((orientation == ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // recreate reruns onCreate, which now finds the permission granted and takes the
                // normal path.
                recreate();
            } else {
                // Denial ends the screen with RESULT_CANCELED for the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Opens only when every precondition holds: not destroyed, permission granted, no controller
     * yet, a known preview size and no open already in progress. Without a size it only shows the
     * loading overlay and waits for the surface listener to call again.
     */
    public final void openCamera() {
        if (destroyed || !hasCameraPermission || cameraController != null) return;
        if (previewSize == null) {
            showLoadingOverlay();
            return;
        }
        if (opening) return;
        showLoadingOverlay();
        // closeCamera resets this; while it is set it blocks duplicate opens and rotation
        // restarts.
        opening = true;

        final TextureView textureView = findViewById(IdRes.cameraPreviewSurface);

        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // The activity is the listener for this controller's callbacks.
        this.cameraController = new CameraController((CameraManager) getSystemService(Context.CAMERA_SERVICE), this);
        // The front lens is chosen only for CAMERA_FACING_FRONT; any other facing value opens the
        // back camera.
        cameraController.backgroundHandler.post(new CameraOpener(cameraController,
            cameraFacing == CAMERA_FACING_FRONT ? CameraController.CameraFacing.FRONT : CameraController.CameraFacing.BACK,
            previewSize, textureView.getSurfaceTexture(), display.getRotation()));
    }

    /**
     * Every pending mainHandler post is removed first, so a queued open or restart from the
     * surface listener cannot reopen the camera afterwards.
     */
    public final void closeCamera() {
        this.mainHandler.removeCallbacksAndMessages(null);

        if (cameraController != null) {
            // listener and closed are written under the controller's lock, then the release is
            // queued behind any task already posted to its background handler.
            synchronized (cameraController.lock) {
                cameraController.listener = null;
                cameraController.closed = true;
            }
            cameraController.backgroundHandler.post(new ReleaseTask(cameraController));
            // Clearing the field without waiting for the release lets openCamera build a new
            // controller straight away.
            cameraController = null;
            opening = false;
        }
    }

    /**
     * Scales w × h by the smaller of the two ratios, so the result fits within maxWidth ×
     * maxHeight with the same aspect ratio, rounding up. Example: 4000 × 3000 into 1080 × 1920
     * gives ratios 0.27 and 0.64, and 0.27 yields 1080 × 810.
     */
    public static Size computeFitSize(int w, int h, int maxWidth, int maxHeight) {
        double ratio = Math.min((double) maxWidth / w, (double) maxHeight / h);

        return new Size((int)Math.ceil(w * ratio), (int)Math.ceil(h * ratio));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        closeCamera();
        // destroyed is set after closing so any later openCamera call returns at once; the queue
        // is then emptied again.
        destroyed = true;
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (orientation == ORIENTATION_LANDSCAPE) {
            orientationListener.disable();
        }
        // The preview overlay is hidden while paused; restartCamera on resume shows the loading
        // overlay.
        findViewById(IdRes.cameraPreviewOverlay).setVisibility(View.GONE);
        closeCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (orientation == ORIENTATION_LANDSCAPE) {
            lastRotation = getWindowManager().getDefaultDisplay().getRotation();
            orientationListener.enable();
        }
        // On first launch the surface is not ready yet, so this only closes, and
        // onSurfaceTextureAvailable does the open.
        restartCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the loading overlay, closes any controller, and opens again only if the surface is
     * available.
     */
    public final void restartCamera() {
        showLoadingOverlay();
        closeCamera();
        if (((TextureView)findViewById(IdRes.cameraPreviewSurface)).isAvailable()) {
            openCamera();
        }
    }

    /**
     * Swaps the preview overlay for the loading overlay.
     */
    public final void showLoadingOverlay() {
        findViewById(IdRes.cameraPreviewOverlay).setVisibility(View.GONE);
        findViewById(IdRes.cameraLoadingOverlay).setVisibility(View.VISIBLE);
    }

    public static final int CAMERA_PERMISSION_REQUEST = 0x01;
    public static final int CAMERA_FACING_FRONT = 0;
    public static final int CAMERA_FACING_BACK = 1;
    /**
     * ORIENTATION_LANDSCAPE and OVERLAY_NONE are both 0 but are read from separate extras.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int OVERLAY_TETE_ETUDIANT = 1;
    public static final int OVERLAY_SQUARE = 2;
    public static final int OVERLAY_PASSEPORT = 3;
    public static final int OVERLAY_NONE = 0;

    public static final String ORIENTATION_EXTRA = "ORIENTATION";
    public static final String CAMERA_FACING_EXTRA = "CAMERA_FACING";
    public static final String OVERLAY_EXTRA = "OVERLAY";

    /**
     * Main-looper handler for deferred surface work; closeCamera and onDestroy empty its queue.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null from the start of an open until closeCamera; a non-null value makes openCamera
     * return at once.
     */
    public CameraController cameraController = null;

    public int lastRotation;
    public int orientation;
    public int cameraFacing;
    public int overlayType;
    public ImageView focusView;
    public OrientationEventListener orientationListener;
    public boolean destroyed = false;
    public boolean hasCameraPermission = false;
    public boolean awaitingPermission = false;
    public boolean opening = false;
    public int retryCount = 0;
    public boolean focusShown = false;
    public boolean captureInProgress = false;
    /**
     * Last size reported by the surface listener; null until the surface first becomes available.
     */
    public Size previewSize = null;
}
