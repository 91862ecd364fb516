/*
 * Fades the focus indicator out over 200 ms, but only while it is marked as shown.
 */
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
        // Returning early stops a second fade; the flag is cleared before the animation starts.
        if (!this.activity.focusShown) {
            return;
        }

        this.activity.focusShown = false;

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        // Fill-after keeps the view transparent once the animation ends.
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(200);
        this.activity.focusView.startAnimation(fadeOut);
    }
}
