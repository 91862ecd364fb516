/*
 * Drives the camera screen under Robolectric, from the page command through to the value the
 * page's callback receives, by intercepting the capture session and the reader's images with two
 * shadows. The helpers build each stage in order. addCamera registers a device and grants the
 * permission, and start or a page command launches the screen. surface hands the preview a
 * texture, open also drains the controller's background looper, and startPreview fires the first
 * frame. Tests then feed results built by result into the recorded callbacks and check the
 * controller's capture state and the requests it sent. FakeSession's static lists are shared by
 * every test and emptied before each one.
 */
package com.elnodex.omnivox.activity;

import static android.hardware.camera2.CameraCharacteristics.*;
import static android.hardware.camera2.CaptureResult.CONTROL_AF_MODE;
import static android.hardware.camera2.CaptureResult.CONTROL_AF_STATE;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Base64;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;

import app.callbacks.CameraImageProcessor;
import app.camera.CameraController;
import app.camera.CameraOpener;
import app.camera.DeviceStateCallback;
import app.camera.ImageAvailableListener;
import app.camera.CameraController.CaptureState;
import app.resources.IdRes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The camera screen and the page's Display.TakePicture command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraActivityTest.FakeSession.class, CameraActivityTest.JpegImage.class})
public class CameraActivityTest {
    /** The device's capture session: keeps each request and its callback; the test delivers results. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class FakeSession {
        /**
         * Every single capture, in send order: lastRequest and lastCallback read the end, and
         * startPreview reads index 0.
         */
        static final List<CaptureRequest> requests = new ArrayList<>();
        /**
         * Kept parallel to requests, so the callback at index i belongs to the request at index i.
         */
        static final List<CaptureCallback> callbacks = new ArrayList<>();
        /**
         * Only the latest repeating callback is kept, and its request is dropped; a test sets this
         * to null so a later non-null value proves a fresh setRepeatingRequest.
         */
        static CaptureCallback repeating;

        /**
         * Records the pair and returns 1 as the sequence id; no result is ever delivered unless a
         * test calls the recorded callback itself.
         */
        @Implementation
        protected int capture(CaptureRequest r, CaptureCallback c, Handler h) {
            requests.add(r);
            callbacks.add(c);
            return 1;
        }

        @Implementation
        protected int setRepeatingRequest(CaptureRequest r, CaptureCallback c, Handler h) {
            repeating = c;
            return 1;
        }

        /**
         * Stopping, aborting and closing do nothing, so the recorded requests and callbacks stay
         * in the static lists after the controller lets the session go.
         */
        @Implementation protected void stopRepeating() {}
        @Implementation protected void abortCaptures() {}
        @Implementation protected void close() {}
    }

    /** The reader's image: plane 0 holds the encoded JPEG (the device's planes, which Robolectric lacks). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            // The plane class is not public, so it is loaded by name and built by reflection, with
            // the image as its enclosing instance, two zero ints and a three-byte buffer; each
            // call returns a new one-element array.
            Class<Image.Plane> plane = (Class<Image.Plane>) Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            return new Image.Plane[] {ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(new byte[] {1, 2, 3})))};
        }
    }

    @Before
    public void reset() {
        // These fields are static, so without this step a test would see requests and callbacks
        // left over from an earlier one.
        FakeSession.requests.clear();
        FakeSession.callbacks.clear();
        FakeSession.repeating = null;
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; delayed posts need idleFor, as the retry
        // test uses.
        shadowOf(getMainLooper()).idle();
    }

    /** Adds a camera (sensor 90°, 4000×3000 array, preview sizes 640×480 and 1920×1440, JPEG 4000×3000). */
    static void addCamera(String id, int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(LENS_FACING, facing);
        s.set(SENSOR_ORIENTATION, 90);
        s.set(INFO_SUPPORTED_HARDWARE_LEVEL, INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        StreamConfiguration[] sizes = {new StreamConfiguration(0x22, 640, 480, false),
                new StreamConfiguration(0x22, 1920, 1440, false), new StreamConfiguration(0x21, 4000, 3000, false)};
        StreamConfigurationDuration[] none = {};
        s.set(SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, none, none, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, false));
        Context app = RuntimeEnvironment.getApplication();
        ((ShadowCameraManager) Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE))).addCamera(id, c);
        // Granting here means the screen opens the camera on start instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // Builds the screen through its full create, start and resume cycle, with the same facing and
    // overlay extras a page command puts in its intent.
    static CameraActivity start(int facing, int overlay) {
        return Robolectric.buildActivity(CameraActivity.class, new Intent()
                .putExtra("CAMERA_FACING", facing).putExtra("OVERLAY", overlay)).setup().get();
    }

    /** The preview surface appears (as the view system reports it); the camera opens on its thread. */
    static CameraController open(CameraActivity camera) {
        CameraController controller = surface(camera);
        // The opener runs on the controller's own thread, so that looper is drained before the
        // main one; tasks it posts to the main looper then run in the idle that follows.
        shadowOf(controller.backgroundThread.getLooper()).idle();
        idle();
        return controller;
    }

    static CameraController surface(CameraActivity camera) {
        TextureView view = camera.findViewById(IdRes.cameraPreviewSurface);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The listener is invoked directly with width 480 and height 640, the portrait preview
        // size whose middle tapFocusesOnThePointThenFadesTheFrame touches.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        idle();
        return camera.cameraController;
    }

    /** The first frame of the preview starts (the callback SessionStateCallback gave the session). */
    static void startPreview(CameraController controller) {
        // Index 0 is the first single capture the preview sent; answering its start counts as the
        // first frame, after which the overlay is expected to be visible.
        FakeSession.callbacks.get(0).onCaptureStarted(controller.captureSession, FakeSession.requests.get(0), 0, 0);
        idle();
    }

    static TotalCaptureResult result(Object... keysAndValues) {
        // Values are written straight into the result's mResults field, which is read by
        // reflection. Arguments alternate key and value, so an odd count throws on the missing
        // value, and no arguments give a result with no keys, as the unlock steps use.
        TotalCaptureResult result = new TotalCaptureResult(new CameraMetadataNative(), 0);
        CameraMetadataNative metadata = ReflectionHelpers.getField(result, "mResults");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            metadata.set((CaptureResult.Key) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    static CaptureRequest lastRequest() {
        // Throws IndexOutOfBoundsException when nothing has been captured yet; lastCallback
        // behaves the same way.
        return FakeSession.requests.get(FakeSession.requests.size() - 1);
    }

    static CaptureCallback lastCallback() {
        return FakeSession.callbacks.get(FakeSession.callbacks.size() - 1);
    }

    /** A JPEG the camera could give: top half red, bottom half blue, with an EXIF orientation tag. */
    public static byte[] jpeg(int width, int height, int exifOrientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap, then the clip limits red to the rows above height/2; for
        // 1600 × 1200 that is the top 600 rows.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width, height / 2);
        canvas.drawColor(Color.RED);
        // ExifInterface edits a file in place, so the image goes through a temporary file, and the
        // returned bytes are read back after the tag is saved.
        File file = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    /** Runs a page command through the bridge, as the page calls it; returns the activity it starts. */
    static Intent command(OVXWebViewActivity web, String json) throws Exception {
        PageCommandsTest.send(web, "Display.TakePicture", json);
        // Each round drains the main looper and also lets 10 ms of real time pass. After 3000
        // rounds, about 30 seconds, the method returns null, and the caller's next use of the
        // intent fails.
        for (int i = 0; i < 3000; i++) {
            idle();
            Thread.sleep(10);
            // Each poll removes the started request from the shadow's queue, so a later command
            // sees only its own start.
            ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
            if (started != null) {
                return started.intent;
            }
        }
        return null;
    }

    /** The value the page's callback receives. */
    static JSONObject pageValue(OVXWebViewActivity web, String callback) throws Exception {
        String script = shadowOf((WebView) web.webView.getWebView()).getLastEvaluatedJavascript();
        // The script is this prefix, the JSON value and one final character that length − 1 drops,
        // so only the JSON object is parsed; the assertion message shows the whole script when the
        // prefix differs.
        String prefix = "Ovx.ExecuteCallback('" + callback + "', ";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    @Test
    public void pictureAndCancelReachThePage() throws Exception {
        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class,
                new Intent().putExtra("URL_EXTRA", "https://portal.schoolportal.example/")).setup().get();
        // The command uses the page's lenient JSON, with unquoted keys and single quotes, which
        // org.json accepts.
        Intent intent = command(web, "{Orientation:1,CameraFacing:1,Overlay:0,Callback:'Photo'}");
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // Orientation, facing and overlay pass into the screen's intent unchanged.
        assertEquals("1 1 0", intent.getIntExtra("ORIENTATION", -1) + " " + intent.getIntExtra("CAMERA_FACING", -1)
                + " " + intent.getIntExtra("OVERLAY", -1));

        // Camera 0 faces front and camera 1 faces back, so the expected id 1 shows that the choice
        // follows the requested facing rather than taking the first id.
        addCamera("0", LENS_FACING_FRONT);
        addCamera("1", LENS_FACING_BACK);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraController controller = open(camera);
        assertEquals("1", controller.cameraDevice.getId());
        assertEquals(new Size(640, 480), controller.pictureSize);
        startPreview(controller);
        assertEquals(View.VISIBLE, camera.findViewById(IdRes.cameraPreviewOverlay).getVisibility());

        camera.findViewById(IdRes.button_capture).performClick();
        shadowOf(controller.backgroundThread.getLooper()).idle();
        // With continuous-picture focus and no AF state in the result, one repeating result is
        // enough to reach READ_IMAGE.
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null,
                result(CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE));
        assertEquals(CaptureState.STILL_IMAGE_READ_IMAGE, controller.captureState);

        // The reader's JPEG, 1600×1200 with the rotation the controller asked for (90) in its EXIF tag.
        new CameraImageProcessor(camera, jpeg(1600, 1200, ExifInterface.ORIENTATION_ROTATE_90)).run();
        // The processor runs directly on the test thread and finishes the screen; the screen's
        // result is then handed to the web view the way Android would deliver it.
        assertTrue(camera.isFinishing());
        shadowOf(web).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        JSONObject value = pageValue(web, "Photo");
        assertEquals("Success", value.getString("State"));
        byte[] image = Base64.decode(value.getString("Image"), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Upright (red on top turned to the right), not mirrored for the back camera.
        int corner = photo.getPixel(photo.getWidth() - 5, photo.getHeight() - 5);
        // Turning the 1600 × 1200 image a quarter clockwise gives 1200 × 1600 with red on the
        // right half. The bottom-right corner, 5 pixels in, is therefore red, and a left-right
        // mirror would put blue there.
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 50);

        // A command carrying only a callback still launches the screen; going back without a
        // picture reports Cancelled under the same callback.
        Intent second = command(web, "{Callback:'Photo'}");
        CameraActivity cancelled = Robolectric.buildActivity(CameraActivity.class, second).setup().get();
        cancelled.onBackPressed();
        shadowOf(web).receiveResult(second, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals("Cancelled", pageValue(web, "Photo").getString("State"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Robolectric's own reader, which keeps to maxImages
    public void eachPictureReleasesItsImage() {
        addCamera("0", LENS_FACING_BACK);
        CameraController controller = open(start(CameraActivity.CAMERA_FACING_BACK, 0));
        ImageReader reader = controller.imageReader;
        // Removing the controller's listener leaves the explicit calls below as the only place
        // that takes images, one per posted frame.
        reader.setOnImageAvailableListener(null, null);
        // More pictures than the reader holds at once.
        for (int i = 0; i < 3; i++) {
            // Locking and posting the reader's surface queues one frame in the reader.
            reader.getSurface().unlockCanvasAndPost(reader.getSurface().lockCanvas(null));
            // The test has no assertion and passes when none of the three rounds throws; with a
            // reader that enforces maxImages, that requires each handled image to be closed.
            new ImageAvailableListener(controller).onImageAvailable(reader);
        }
    }

    @Test
    public void refusedPermissionCancels() {
        // Without the permission the screen asks for it on start, and the denial is then delivered
        // by calling the result method with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void noCameraForTheFacingCancels() throws Exception {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_FRONT, 0);
        // join waits up to 10 s for the controller's thread to end; only then is the main looper
        // drained and the finish checked.
        surface(camera).backgroundThread.join(10000);
        idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void cameraInUseIsRetriedThenGivenUp() {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        CameraController controller = open(camera);
        // Rounds 0 to 3 each report the camera busy and expect a reopen after 3^round seconds. For
        // round 2, 8990 ms pass with no controller, and 10 ms more bring a new one. The error in
        // round 4 is the fifth, after which the screen gives up.
        for (int retry = 0; retry < 5; retry++) {
            // ShadowCameraManager keeps the state callback of the latest openCamera in a static
            // field, so each round answers the most recent open.
            CameraDevice.StateCallback deviceCallback =
                    ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastCallback");
            deviceCallback.onError(controller.cameraDevice, CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
            idle();
            if (retry == 4) {
                break;
            }
            assertFalse(camera.isFinishing());
            // Reopened after 1, 3, 9, then 27 seconds.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) Math.pow(3, retry) * 1000 - 10));
            // Between the error and the reopen, the screen holds no controller.
            assertNull(camera.cameraController);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            controller = camera.cameraController;
            // The new controller opens on its own thread, so its looper is drained before the
            // device is checked.
            shadowOf(controller.backgroundThread.getLooper()).idle();
            assertNotNull(controller.cameraDevice);
        }
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void stillCaptureWaitsForFocusTimesOutThenUnlocks() {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        CameraController controller = open(camera);
        startPreview(controller);
        camera.findViewById(IdRes.button_capture).performClick();
        shadowOf(controller.backgroundThread.getLooper()).idle();
        // The click only posts work to the background thread; once that work runs, the controller
        // waits for the next repeating result.
        assertEquals(CaptureState.STILL_IMAGE_GET_LAST_CAPTURE_RESULT, controller.captureState);

        TotalCaptureResult scanning = result(CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_AUTO,
                CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN);
        // While auto focus is still scanning, the first result sends a single capture carrying
        // AF_TRIGGER_START.
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, scanning);
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, (int) lastRequest().get(CaptureRequest.CONTROL_AF_TRIGGER));
        // A second scanning result moves the controller to waiting, not yet to the still.
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, scanning);
        assertEquals(CaptureState.STILL_IMAGE_WAIT_PRECAPTURE, controller.captureState);

        // After 1501 ms of looper clock, the same scanning result no longer holds the still back,
        // so the wait ends without focus settling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1501));
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, scanning);
        assertEquals(CaptureState.STILL_IMAGE_READ_IMAGE, controller.captureState);
        // The back lens with the sensor at 90° from addCamera gives the still request a JPEG
        // orientation of 90.
        assertEquals(90, (int) lastRequest().get(CaptureRequest.JPEG_ORIENTATION));

        // Clearing the field lets the final assertNotNull prove that a new repeating request was
        // made after the still.
        FakeSession.repeating = null;
        // Completing the still capture sends a request that cancels the AF trigger; completing
        // that request in turn returns the controller to IDLE.
        lastCallback().onCaptureCompleted(controller.captureSession, lastRequest(), result());
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL, (int) lastRequest().get(CaptureRequest.CONTROL_AF_TRIGGER));
        lastCallback().onCaptureCompleted(controller.captureSession, lastRequest(), result());
        assertEquals(CaptureState.IDLE, controller.captureState);
        assertNotNull(FakeSession.repeating);
    }

    @Test
    public void flashPrecaptureIsAwaitedBeforeTheStill() {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        CameraController controller = open(camera);
        // Set directly so the auto-exposure path is taken regardless of what the controller chose.
        controller.autoExposure = true;
        startPreview(controller);
        camera.findViewById(IdRes.button_capture).performClick();
        shadowOf(controller.backgroundThread.getLooper()).idle();

        TotalCaptureResult flash = result(CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
        // Continuous-picture focus with flash required sends a precapture trigger instead of the
        // still.
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, flash);
        assertEquals(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START,
                (int) lastRequest().get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER));
        // The trigger has not acted yet: the still waits for the precapture sequence.
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, flash);
        assertEquals(CaptureState.STILL_IMAGE_WAIT_PRECAPTURE, controller.captureState);
        // The still is held while AE reports PRECAPTURE and goes ahead only on a later result
        // whose AE state has left it.
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, result(
                CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_PRECAPTURE));
        assertEquals(CaptureState.STILL_IMAGE_WAIT_PRECAPTURE, controller.captureState);
        FakeSession.repeating.onCaptureCompleted(controller.captureSession, null, flash);
        assertEquals(CaptureState.STILL_IMAGE_READ_IMAGE, controller.captureState);
    }

    @Test
    public void openWithoutTextureLeavesALaterOpenFree() {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        CameraController first = open(camera);
        TextureView view = camera.findViewById(IdRes.cameraPreviewSurface);
        // The transform from the first open is saved and the view is then reset, so the final
        // equality shows the view ends with that same transform after the later opens.
        Matrix transform = view.getTransform(null);
        view.setTransform(null);

        // A second controller on the same screen; its two openers run in post order on its
        // background thread, the first one without a texture.
        CameraController controller = new CameraController((CameraManager) camera.getSystemService(Context.CAMERA_SERVICE), camera);
        controller.backgroundHandler.post(new CameraOpener(controller, CameraController.CameraFacing.BACK,
                first.previewSize, null, first.displayRotation));
        controller.backgroundHandler.post(new CameraOpener(controller, CameraController.CameraFacing.BACK,
                first.previewSize, new SurfaceTexture(0), first.displayRotation));
        shadowOf(controller.backgroundThread.getLooper()).idle();
        idle();
        // The open without a texture does not stop the one that follows it from getting the
        // device.
        assertNotNull(controller.cameraDevice);
        assertEquals(transform, view.getTransform(null));
    }

    @Test
    public void deviceOpenedAfterTheCloseIsReleased() throws Exception {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        CameraController controller = surface(camera);
        // The controller is closed before its device exists, and the open below answers through a
        // DeviceStateCallback for that closed controller.
        camera.closeCamera();
        // The device asked for opens only after the screen has closed the controller.
        ((CameraManager) camera.getSystemService(Context.CAMERA_SERVICE)).openCamera("0",
                new DeviceStateCallback(controller), controller.backgroundHandler);
        // Closing the device also ends the controller's thread.
        controller.backgroundThread.join(10000);
        // ShadowCameraManager keeps the last opened device in a static field, and its shadow's
        // closed flag shows the late device was released.
        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        assertTrue(ReflectionHelpers.<Boolean>getField(Shadow.extract(device), "closed"));
    }

    @Test
    public void tapFocusesOnThePointThenFadesTheFrame() {
        addCamera("0", LENS_FACING_BACK);
        CameraActivity camera = start(CameraActivity.CAMERA_FACING_BACK, 0);
        CameraController controller = open(camera);
        startPreview(controller);
        // The middle of the 480 × 640 preview.
        camera.findViewById(IdRes.camera_focus).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 320, 0));
        // The focus frame shows as soon as the touch lands, before the background thread has sent
        // anything.
        assertEquals(View.VISIBLE, camera.focusView.getVisibility());
        shadowOf(controller.backgroundThread.getLooper()).idle();
        assertEquals(CaptureState.FOCUS_ON_POINT_WAIT_FOCUS, controller.captureState);
        // The same request carries a 200 × 200 AF region, 1900 to 2100 across and 1393 to 1593
        // down.
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, (int) lastRequest().get(CaptureRequest.CONTROL_AF_TRIGGER));
        // The middle of the 4000 × 3000 sensor.
        assertEquals(new Rect(1900, 1393, 2100, 1593), lastRequest().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect());

        // A progress callback leaves the wait in place; only completion ends it.
        lastCallback().onCaptureProgressed(controller.captureSession, lastRequest(), result());
        assertEquals(CaptureState.FOCUS_ON_POINT_WAIT_FOCUS, controller.captureState);
        // Completion returns the controller to IDLE and, once the main looper runs, hides the
        // frame with an alpha fade.
        lastCallback().onCaptureCompleted(controller.captureSession, lastRequest(), result());
        idle();
        assertEquals(CaptureState.IDLE, controller.captureState);
        assertFalse(camera.focusShown);
        assertTrue(camera.focusView.getAnimation() instanceof AlphaAnimation);
    }
}
