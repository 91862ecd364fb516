package app.callbacks;

import android.view.animation.AlphaAnimation;

import com.elnodex.omnivox.activity.CameraActivity;

public class OverlayFadeOut implements Runnable {
    public final CameraActivity activity;

    public OverlayFadeOut(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CameraActivity host = this.activity;
        // Only the first run after the flag is set starts the fade, so repeated runs are harmless.
        if (!host.focusShown) {
            return;
        }

        host.focusShown = false;

        AlphaAnimation overlay_anim = new AlphaAnimation(1, 0);
        // This keeps the view at alpha 0 after the 200 ms fade ends.
        overlay_anim.setFillAfter(true);
        overlay_anim.setDuration(200);
        this.activity.focusView.startAnimation(overlay_anim);
    }
}
