/*
 * Checks that a front-camera JPEG comes out cropped, scaled and mirrored for each of the four
 * overlay choices. For each overlay the test builds a fresh camera screen, checks which overlay it
 * shows, runs the reset task, and lets the main looper settle so the preview is laid out. It then
 * feeds the same sideways JPEG to the image processor and reads back the file that the result
 * intent points to. Each decoded photo must match its expected size and have the picture's
 * right-hand colour at its left edge.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.elnodex.omnivox.activity.CameraActivity;
import com.elnodex.omnivox.activity.CameraActivityTest;

import app.resources.DrawableResources;
import app.resources.IdRes;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The picture a front camera gives, cropped for each overlay type: to the preview's shape (none),
 * 3:4 (student photo), or the frame drawn in the overlay (square frame, passport), at most 2000 px,
 * mirrored. The test screen is 320 × 470 px; the overlay frame 320 × 240 in its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraImageProcessorTest {
    @Test
    public void cropsForEachOverlay() throws Exception {
        // A 3200 × 2400 JPEG on its side: 2400 × 3200 upright.
        byte[] jpeg = CameraActivityTest.jpeg(3200, 2400, ExifInterface.ORIENTATION_ROTATE_270);
        // Indexed by the overlay extra; slot 0 is never read, because overlay 0 has no image and
        // is checked by its frame being gone instead.
        int[] overlayImages = {0, DrawableResources.photo_etudiant, DrawableResources.frame_cam_pc, DrawableResources.frame_pass};
        // 2001: computeFitSize rounds up, and 2906 × (2000 / 2906) is a hair above 2000 in doubles.
        int[][] sizes = {{1362, 2000}, {1500, 2001}, {2000, 1271}, {2000, 1408}};
        for (int overlay = 0; overlay < 4; overlay++) {
            // A new activity per overlay, because the overlay comes from the launch intent and is
            // only read while the activity is set up.
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent()
                    .putExtra(CameraActivity.CAMERA_FACING_EXTRA, CameraActivity.CAMERA_FACING_FRONT)
                    .putExtra(CameraActivity.OVERLAY_EXTRA, overlay)).setup().get();
            if (overlay == 0) {
                assertEquals(View.GONE, camera.findViewById(IdRes.camera_frame_1).getVisibility());
            } else {
                assertEquals(camera.getDrawable(overlayImages[overlay]).getConstantState(),
                        ((ImageView) camera.findViewById(IdRes.cameraOverlay)).getDrawable().getConstantState());
            }

            // The preview has started (its overlay shown and laid out).
            new CameraResetTask(camera).run();
            // Runs the work that the reset posted to the main looper, so the preview and overlay
            // sizes exist before the processor measures them.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            new CameraImageProcessor(camera, jpeg).run();
            // The processor finishes the activity with a result, so the shadow holds the result
            // code and intent without any real activity stack.
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            Uri uri = shadowOf(camera).getResultIntent().getParcelableExtra("uri");
            byte[] result = Files.readAllBytes(Paths.get(uri.getPath()));
            Bitmap photo = BitmapFactory.decodeByteArray(result, 0, result.length);
            assertEquals("overlay " + overlay, sizes[overlay][0], photo.getWidth());
            assertEquals("overlay " + overlay, sizes[overlay][1], photo.getHeight());
            // Red (the picture's left) is on the right: mirrored as the front camera's preview.
            int left = photo.getPixel(5, photo.getHeight() / 2);
            // Five pixels in from the left edge, halfway down; blue must dominate there, so an
            // unmirrored photo, with red on its left, fails.
            assertTrue(Color.blue(left) > 200 && Color.red(left) < 50);
        }
    }
}
