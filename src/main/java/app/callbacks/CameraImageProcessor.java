/*
 * Turns captured JPEG bytes into the activity's result. It decodes the bytes, rotates the bitmap
 * by the EXIF orientation and crops it to the preview's aspect ratio, then to the overlay frame
 * when one is set. It then caps the size, mirrors front-camera shots and writes a JPEG to the
 * cache directory, returning its file URI under "uri". Crop geometry comes from the measured sizes
 * of the preview surface and overlay views. The activity finishes with RESULT_OK or
 * RESULT_CANCELED.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.elnodex.omnivox.activity.CameraActivity;
import app.resources.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraImageProcessor implements Runnable {
    public final CameraActivity activity;
    public final byte[] imageBytes;

    public CameraImageProcessor(CameraActivity activity, byte[] imageBytes) {
        this.activity = activity;
        this.imageBytes = imageBytes;
    }

    @Override
    public void run() {
        Bitmap processed;
        // Cleared before any decoding, so the flag is already reset if a later step throws.
        this.activity.captureInProgress = false;
        File cacheDir = this.activity.getApplicationContext().getCacheDir();
        // Decoded once up front so the catch below can fall back to this unrotated bitmap.
        Bitmap raw = BitmapFactory.decodeByteArray(this.imageBytes, 0, this.imageBytes.length);
        try {
            // The bytes go to a fixed cache file because ExifInterface is opened from a path here;
            // each capture overwrites it.
            File destination = new File(cacheDir, "camera_image_raw_tmp.jpg");
            try (OutputStream output = new FileOutputStream(destination)) {
                output.write(this.imageBytes);
            }

            // Determine rotation
            ExifInterface exif = new ExifInterface(destination.getAbsolutePath());
            // A missing tag yields ORIENTATION_UNDEFINED, which matches no case below.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Apply rotation
            Matrix rotation = new Matrix();
            // 90, 180 and 270 are handled. Every other tag value leaves the matrix identity and
            // the bitmap unrotated.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation.preRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation.preRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation.preRotate(270);
                    break;
            }
            // A rotated copy replaces raw, which is then recycled, so raw must not be used after
            // this branch.
            if (!rotation.isIdentity()) {
                processed = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), rotation, false);
                raw.recycle();
            } else {
                processed = raw;
            }
        } catch (Exception e) {
            // Any failure writing the file or reading EXIF keeps the unrotated bitmap instead of
            // aborting the capture.
            processed = raw;
        }

        // Crop the image to the preview's aspect ratio
        int sourceWidth = processed.getWidth();
        int sourceHeight = processed.getHeight();

        TextureView textureView = this.activity.findViewById(R.id.cameraPreviewSurface);
        int viewHeight = textureView.getHeight();
        // adjusted is the part of the image that matches the preview view's aspect ratio, computed
        // from the view size and the image size.
        Size adjusted = CameraActivity.computeFitSize(textureView.getWidth(), viewHeight, sourceWidth, sourceHeight);
        // This centres the fitted size in the image. For example, source width 4000 and fitted
        // width 3000 give cropX 500.
        int cropX = (sourceWidth - adjusted.getWidth()) / 2;
        int cropY = (sourceHeight - adjusted.getHeight()) / 2;
        Rect cropRegion = new Rect(cropX, cropY, adjusted.getWidth() + cropX, adjusted.getHeight() + cropY);

        if (this.activity.overlayType == CameraActivity.OVERLAY_TETE_ETUDIANT) {
            // Fit on the overlay rect using a 3:4 ratio
            Size size3x4 = CameraActivity.computeFitSize(3, 4, cropRegion.width(), cropRegion.height());
            // Centres a 3:4 rectangle inside the preview crop; each offset is half the leftover
            // width or height, added to the crop's own origin.
            cropRegion = new Rect(cropRegion.left + ((cropRegion.width() - size3x4.getWidth()) / 2), cropRegion.top + ((cropRegion.height() - size3x4.getHeight()) / 2), cropRegion.left + ((cropRegion.width() - size3x4.getWidth()) / 2) + size3x4.getWidth(), cropRegion.top + ((cropRegion.height() - size3x4.getHeight()) / 2) + size3x4.getHeight());
        } else if (this.activity.overlayType == CameraActivity.OVERLAY_SQUARE || this.activity.overlayType == CameraActivity.OVERLAY_PASSEPORT) {
            // Framed mask
            View overlay = this.activity.findViewById(R.id.cameraOverlay);
            int overlayWidth = overlay.getWidth();
            int overlayHeight = overlay.getHeight();
            int previewWidth = this.activity.findViewById(R.id.cameraPreviewSurface).getWidth();
            // Image pixels per preview pixel: a 3000-wide crop under a 1000-wide preview gives
            // 3.0. The same factor also scales heights and y offsets.
            double widthScale = (double) cropRegion.width() / previewWidth;
            Size scaledOverlay = new Size((int)(widthScale * overlayWidth), (int)(widthScale * overlayHeight));

            // Get the true offset position of the overlay frame
            FrameLayout overlayParent = this.activity.findViewById(R.id.cameraPreviewOverlay);
            Rect frameBounds = new Rect(0, 0, overlayWidth, overlayHeight);
            // Converts the frame from overlay-local to overlay-parent coordinates, giving its
            // offset within the preview area before scaling.
            overlayParent.offsetDescendantRectToMyCoords(overlay, frameBounds);
            double scaledOverlayWidth = scaledOverlay.getWidth();
            int realX = cropRegion.left + (int)(frameBounds.left * widthScale);
            int realY = cropRegion.top + (int)(frameBounds.top * widthScale);

            boolean isSquareOverlay = this.activity.overlayType == CameraActivity.OVERLAY_SQUARE;
            // Width, height and top offset are derived from the scaled overlay width with fixed
            // per-overlay constants. For the square overlay with scaledOverlayWidth 2222,
            // realWidth is 2222, realHeight 1411 and realTopDelta 127.
            int realWidth = (int)Math.ceil((isSquareOverlay ? 2222 : 2229) * (scaledOverlayWidth / (isSquareOverlay ? 2222 : 2229)));
            int realHeight = (int)Math.ceil((isSquareOverlay ? 1411 : 1569) * (scaledOverlayWidth / (isSquareOverlay ? 2222 : 2229)));
            double realTopDelta = (isSquareOverlay ? 127 : 52) * (scaledOverlayWidth / (isSquareOverlay ? 2222 : 2229));
            // The frame starts realTopDelta below the overlay's top. y is rounded up once, and the
            // height is added to that rounded value.
            cropRegion = new Rect(realX, (int)Math.ceil(realY + realTopDelta), realX + realWidth, (int)Math.ceil(realY + realTopDelta) + realHeight);
        }

        // Configure resizing
        Matrix resizing = new Matrix();
        // Only crops over 2000 on either side are scaled, with separate x and y factors taken from
        // the fitted size.
        if (cropRegion.width() > 2000 || cropRegion.height() > 2000) {
            Size restricted = CameraActivity.computeFitSize(cropRegion.width(), cropRegion.height(), 2000, 2000);
            resizing.preScale((float) restricted.getWidth() / cropRegion.width(), (float) restricted.getHeight() / cropRegion.height());
        }
        // Mirror the image from the front camera
        if (this.activity.cameraFacing == CameraActivity.CAMERA_FACING_FRONT) {
            // Applied after any scale, this flips the cropped region horizontally.
            resizing.preScale(-1, 1);
        }

        // Crop/resize bitmap
        Bitmap cropped = Bitmap.createBitmap(processed, cropRegion.left, cropRegion.top, cropRegion.width(), cropRegion.height(), resizing, true);

        // Write to temp file
        try {
            // Each run creates a new uniquely named file in the cache directory.
            File result = File.createTempFile("camera_image_tmp", "jpeg", activity.getApplicationContext().getCacheDir());
            try (OutputStream stream = new FileOutputStream(result)) {
                // JPEG at quality 85.
                cropped.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }

            // Send received file
            Intent resultData = new Intent();
            resultData.putExtra("uri", Uri.fromFile(result));
            // The caller reads the file location from the "uri" extra.
            this.activity.setResult(Activity.RESULT_OK, resultData);
        } catch (IOException e) {
            e.printStackTrace();
            // The activity finishes on both paths.
            this.activity.setResult(Activity.RESULT_CANCELED);
        }
        this.activity.finish();
    }
}
