/*
 * Opens the error screen in each mode and checks which text and buttons it shows, then presses
 * each button and feeds the screen's result into the web view by hand. open builds the screen
 * through its full start cycle and adds no mode extra when given null. result and resultIntent
 * click a button, require the screen to finish with OK, and read back what it returned.
 */
package com.elnodex.omnivox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.camera.ErrorReporter;
import app.resources.StringRes;

import com.elnodex.omnivox.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error screen's modes and buttons, and what the web view does with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationErrorTest {
    static CommunicationErrorActivity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationErrorActivity.class);
        // A null mode leaves the extra absent, so the screen falls back to its default mode, which
        // the button test uses.
        if (mode != null) {
            intent.putExtra(CommunicationErrorActivity.COMMUNICATION_ERROR_MODE, mode);
        }
        return Robolectric.buildActivity(CommunicationErrorActivity.class, intent).setup().get();
    }

    static String result(CommunicationErrorActivity screen, Button button) {
        button.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen action travels as a string extra; this class only passes it on and never
        // compares it.
        return shadowOf(screen).getResultIntent().getStringExtra(CommunicationErrorActivity.COMMUNICATION_ERROR_EXTRA);
    }

    @Test
    public void modesShowTheirTextsAndButtons() {
        CommunicationErrorActivity network = open(CommunicationErrorActivity.ERROR_MODE_NETWORK);
        assertEquals(network.getString(StringRes.ErrorMsgNetwork), network.errorTextView.getText().toString());
        assertEquals(View.GONE, network.backToMainRow.getVisibility());
        assertEquals(View.GONE, network.reportButton.getVisibility());
        assertEquals(View.GONE, network.retryButton.getVisibility());

        Util.setDefaultPage(RuntimeEnvironment.getApplication(), "https://a.schoolportal.example/home");
        CommunicationErrorActivity bug = open(CommunicationErrorActivity.ERROR_MODE_BUG);
        assertEquals(View.VISIBLE, bug.backToMainRow.getVisibility());
        assertEquals(View.VISIBLE, bug.reportButton.getVisibility());

        // All three file-related modes share one layout: a back-to-main button, with no login or
        // report button.
        for (String mode : new String[] {CommunicationErrorActivity.ERROR_MODE_DOWNLOAD_MANAGER,
                CommunicationErrorActivity.ERROR_MODE_CANT_WRITE_STORAGE, CommunicationErrorActivity.ERROR_MODE_DOCUMENT}) {
            CommunicationErrorActivity download = open(mode);
            assertEquals(View.GONE, download.backToLoginButton.getVisibility());
            assertEquals(View.VISIBLE, download.backToMainButton.getVisibility());
            assertEquals(View.GONE, download.reportButton.getVisibility());
        }
        // Of these modes, only the document mode's title text is checked.
        assertEquals(bug.getString(StringRes.ErrorTitleDocument),
                open(CommunicationErrorActivity.ERROR_MODE_DOCUMENT).errorTitleView.getText().toString());
    }

    @Test
    public void eachButtonResultDrivesTheWebView() {
        Util.setDefaultPage(RuntimeEnvironment.getApplication(), "https://a.schoolportal.example/home");
        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class).setup().get();
        WebView view = (WebView) web.webView.getWebView();
        // A new reporter is installed so the requestQueue check looks at one created by this test.
        ErrorReporter.instance = new ErrorReporter();

        CommunicationErrorActivity screen = open(null);
        // The request code is the same for every button, so the differing outcomes come from the
        // result extras.
        web.onActivityResult(9999, Activity.RESULT_OK, resultIntent(screen, screen.backToLoginButton));
        assertEquals(PreLoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // Loading another page first means the default page appears as the last load only if the
        // button's result loaded it.
        view.loadUrl("https://a.schoolportal.example/other");
        screen = open(null);
        web.onActivityResult(9999, Activity.RESULT_OK, resultIntent(screen, screen.backToMainButton));
        assertEquals("https://a.schoolportal.example/home", shadowOf(view).getLastLoadedUrl());

        screen = open(null);
        web.onActivityResult(9999, Activity.RESULT_OK, resultIntent(screen, screen.reportButton));
        assertNotNull(ErrorReporter.instance.requestQueue);

        screen = open(null);
        web.onActivityResult(9999, Activity.RESULT_OK, resultIntent(screen, screen.retryButton));
        // Retry must trigger exactly one reload of the view.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    static Intent resultIntent(CommunicationErrorActivity screen, Button button) {
        // The assertions in result run first, so a button that does not finish the screen with OK
        // fails here.
        result(screen, button);
        return shadowOf(screen).getResultIntent();
    }
}
