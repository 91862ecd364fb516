/*
 * Follows the launch path and the first page load from intent to intent, building each activity
 * from the intent the previous one started. With no stored default page, the main activity starts
 * the web view, which starts the pre-login screen. That screen is printed as text and drawn to a
 * PNG. The other tests check that a custom-scheme link is forwarded and loaded over HTTPS only for
 * a trusted host, and that the web view loads either the URL extra or the stored default page.
 * Loaded URLs are read from the WebView's shadow, so no network is used.
 */
package com.elnodex.omnivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.PreLoginActivity;
import com.elnodex.omnivox.util.Util;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launch and the main load. start() is also the README's start command: MainActivity opens the
 * web view, which, with no default page stored, opens the pre-login screen. It prints the screen
 * reached and its texts, and saves a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent webIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(OVXWebViewActivity.class.getName(), webIntent.getComponent().getClassName());

        // The web view is built from the very intent the main activity started, so its extras
        // reach it as a real launch would send them.
        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class, webIntent).setup().get();
        Intent preLoginIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), preLoginIntent.getComponent().getClassName());

        // visible() attaches the window, so the decor view holds the laid-out content that is read
        // below.
        Activity screen = Robolectric.buildActivity(PreLoginActivity.class, preLoginIntent).setup().visible().get();
        View decor = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + texts);
        // An empty string means no visible TextView was found anywhere on the screen.
        assertTrue(texts.length() > 0);

        // Measures and lays out the decor at exactly 480 × 800, the bitmap's size, so drawing
        // fills the whole image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there; PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void linkIsForwardedAndTrustedLinkLoadsAsHttps() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ovx://a.schoolportal.example/page?x=1"));
        Activity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent webIntent = shadowOf(main).getNextStartedActivity();
        // The forwarded intent carries the original link as its data and is marked as opened from
        // the URL scheme.
        assertTrue(webIntent.getBooleanExtra("OPENED_FROM_URL_PROTOCOL_EXTRA", false));
        assertEquals(link.getData(), webIntent.getData());

        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class, webIntent).setup().get();
        // For a trusted host the ovx scheme is replaced by https, and the path and query are kept.
        assertEquals("https://a.schoolportal.example/page?x=1", loadedUrl(web));
        assertNull(shadowOf(web).getNextStartedActivity());

        // An untrusted host falls back to the pre-login screen.
        webIntent.setData(Uri.parse("ovx://elsewhere.example/page"));
        web = Robolectric.buildActivity(OVXWebViewActivity.class, webIntent).setup().get();
        // An untrusted host loads nothing and opens the pre-login screen instead.
        assertNull(loadedUrl(web));
        assertEquals(PreLoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainViewLoadsUrlExtraOrStoredDefaultPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OVXWebViewActivity.class);
        intent.putExtra("URL_EXTRA", "https://a.schoolportal.example/x");
        assertEquals("https://a.schoolportal.example/x", loadedUrl(Robolectric.buildActivity(OVXWebViewActivity.class, intent).setup().get()));

        // Storing a default page means a launch with no URL extra loads that page and does not
        // open the pre-login screen.
        Util.setDefaultPage(RuntimeEnvironment.getApplication(), "https://a.schoolportal.example/home");
        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class).setup().get();
        assertEquals("https://a.schoolportal.example/home", loadedUrl(web));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    static String loadedUrl(OVXWebViewActivity web) {
        return shadowOf((WebView) web.webView.getWebView()).getLastLoadedUrl();
    }

    /**
     * Depth-first walk, appending each visible TextView's text on its own indented line; it checks
     * only a view's own visibility, so text inside a hidden parent is still collected.
     */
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
