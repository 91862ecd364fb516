package app.callbacks;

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
        CameraActivity host = this.activity;
        byte[] bytes = this.imageBytes;
        // The flag is cleared first, so it is already reset if a later step throws.
        host.captureInProgress = false;
        File storage_path = host.getApplicationContext().getCacheDir();
        Bitmap raw = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        try {
            // ExifInterface is opened from a path here, so the JPEG bytes go to a fixed cache file
            // that each capture overwrites.
            File destination = new File(storage_path, "camera_image_raw_tmp.jpg");
            try (OutputStream output_file = new FileOutputStream(destination)) {
                output_file.write(bytes);
            }

            // Determine rotation
            ExifInterface exif = new ExifInterface(destination.getAbsolutePath());
            int exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Apply rotation
            Matrix rotation = new Matrix();
            // 90, 180 and 270 are handled. Every other tag value leaves the matrix identity and
            // the bitmap unrotated.
            switch (exif_orientation) {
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
            if (!rotation.isIdentity()) {
                processed = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), rotation, false);
                // The original is recycled only when a separate rotated copy exists.
                raw.recycle();
            } else {
                processed = raw;
            }
        } catch (Exception e) {
            // Any write or EXIF failure falls back to the unrotated bitmap.
            processed = raw;
        }

        // Crop the image to the preview's aspect ratio
        int source_width = processed.getWidth();
        int source_height = processed.getHeight();

        int preview_id = R.id.cameraPreviewSurface;
        TextureView texture_view = (TextureView) this.activity.findViewById(preview_id);
        int view_height = texture_view.getHeight();
        Size adjusted = CameraActivity.computeFitSize(texture_view.getWidth(), view_height, source_width, source_height);
        // This centres the fitted size in the image. For example, source width 4000 and fitted
        // width 3000 give crop_x 500.
        int crop_x = (source_width - adjusted.getWidth()) / 2;
        int crop_y = (source_height - adjusted.getHeight()) / 2;
        Rect crop_region = new Rect(crop_x, crop_y, adjusted.getWidth() + crop_x, adjusted.getHeight() + crop_y);

        if (this.activity.overlayType == 1) {
            // Fit on the overlay rect using a 3:4 ratio
            Size ratio_4_3 = CameraActivity.computeFitSize(3, 4, crop_region.width(), crop_region.height());
            // The same centring is applied inside the current crop region.
            crop_region = new Rect(crop_region.left + ((crop_region.width() - ratio_4_3.getWidth()) / 2), crop_region.top + ((crop_region.height() - ratio_4_3.getHeight()) / 2), crop_region.left + ((crop_region.width() - ratio_4_3.getWidth()) / 2) + ratio_4_3.getWidth(), crop_region.top + ((crop_region.height() - ratio_4_3.getHeight()) / 2) + ratio_4_3.getHeight());
        } else if (this.activity.overlayType == 2 || this.activity.overlayType == 3) {
            // Framed mask
            View overlay = this.activity.findViewById(R.id.cameraOverlay);
            int overlay_width = overlay.getWidth();
            int overlay_height = overlay.getHeight();
            int orig_preview_width = ((TextureView) this.activity.findViewById(R.id.cameraPreviewSurface)).getWidth();
            // This converts preview pixels to image pixels. For example, a 3000-pixel crop over a
            // 1080-pixel preview scales by about 2.78.
            double width_scale = (double) crop_region.width() / orig_preview_width;
            Size final_overlay = new Size((int)(width_scale * overlay_width), (int)(width_scale * overlay_height));

            // Get the true offset position of the overlay frame
            FrameLayout overlay_parent = (FrameLayout) this.activity.findViewById(R.id.cameraPreviewOverlay);
            Rect frame_bounds = new Rect(0, 0, overlay_width, overlay_height);
            // This turns the overlay's bounds into cameraPreviewOverlay coordinates, so left and
            // top become its offset in that parent.
            overlay_parent.offsetDescendantRectToMyCoords(overlay, frame_bounds);
            double real_scale = final_overlay.getWidth();
            int real_x = crop_region.left + (int)(((double) frame_bounds.left) * width_scale);
            int real_y = crop_region.top + (int)(((double) frame_bounds.top) * width_scale);

            boolean framed_2 = this.activity.overlayType == 2;
            // The 2222 and 2229 factors cancel, leaving the scaled overlay width. Height and top
            // offset are fixed fractions of it: for type 2, width 2222 gives height 1411 and
            // offset 127.
            int real_width = (int)Math.ceil((((double) (framed_2 ? 2222 : 2229)) * (real_scale / ((double) (framed_2 ? 2222 : 2229)))));
            int real_height = (int)Math.ceil((((double) (framed_2 ? 1411 : 1569)) * (real_scale / ((double) (framed_2 ? 2222 : 2229)))));
            double real_top_delta = ((double) (framed_2 ? 127 : 52)) * (real_scale / ((double) (framed_2 ? 2222 : 2229)));
            crop_region = new Rect(real_x, (int)Math.ceil(real_y + real_top_delta), real_x + real_width, (int)Math.ceil(real_y + real_top_delta) + real_height);
        }

        // Configure resizing
        Matrix resizing = new Matrix();
        // Scaling applies only when a side exceeds 2000 pixels, and createBitmap does it through
        // this matrix.
        if (crop_region.width() > 2000 || crop_region.height() > 2000) {
            Size restricted = CameraActivity.computeFitSize(crop_region.width(), crop_region.height(), 2000, 2000);
            resizing.preScale((float) restricted.getWidth() / crop_region.width(), (float) restricted.getHeight() / crop_region.height());
        }
        // Mirror the image from the front camera
        if (this.activity.cameraFacing == CameraActivity.CAMERA_FACING_FRONT) {
            resizing.preScale(-1, 1);
        }

        // Crop/resize bitmap
        Bitmap cropped = Bitmap.createBitmap(processed, crop_region.left, crop_region.top, crop_region.width(), crop_region.height(), resizing, true);

        // Write to temp file
        try {
            File result = File.createTempFile("camera_image_tmp", "jpeg", activity.getApplicationContext().getCacheDir());
            try (OutputStream stream = new FileOutputStream(result)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }

            // Send received file
            Intent target_data = new Intent();
            target_data.putExtra("uri", Uri.fromFile(result));
            // -1 is RESULT_OK. The caller reads the file location from the "uri" extra.
            this.activity.setResult(-1, target_data);
        } catch (IOException e) {
            e.printStackTrace();
            // 0 is RESULT_CANCELED. The activity finishes on both paths.
            this.activity.setResult(0);
        }
        this.activity.finish();
    }
}
