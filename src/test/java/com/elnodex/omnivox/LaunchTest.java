package com.elnodex.omnivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.PreLoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1 and the README's start command: MainActivity opens the web view, which, with no default
 * page stored, opens the pre-login screen. It prints the screen reached and its texts, and saves
 * a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent webIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(OVXWebViewActivity.class.getName(), webIntent.getComponent().getClassName());

        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class, webIntent).setup().get();
        Intent preLoginIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), preLoginIntent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(PreLoginActivity.class, preLoginIntent).setup().visible().get();
        View decor = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + texts);
        assertTrue(texts.length() > 0);

        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
