/*
 * Exercises the secondary and external web view activities. open builds either one with a URL and
 * the keep-on-close flag, and returns the controller so tests can drive pause, stop and destroy.
 * bridge reuses PageCommandsTest.send to probe whether page commands are answered. Two shadows
 * capture the separate WebView the print menu creates and the job name handed to the print
 * manager, which is as far as printing is checked.
 */
package com.elnodex.omnivox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.callbacks.PageLoadClient;
import app.resources.IdRes;
import app.resources.StringRes;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** The secondary and external web views, their toolbar, lifecycle, Back and menu. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryWebViewsTest {
    static final String PAGE = "https://cours.schoolportal.example/notes";

    static <T extends OVXWebViewActivity> ActivityController<T> open(Class<T> type, boolean keep) {
        // The intent has no component; buildActivity fills it in for the given type.
        Intent intent = new Intent().putExtra("URL_EXTRA", PAGE).putExtra("KEEP_ACTIVITY_ON_CLOSE_EXTRA", keep);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static WebView view(OVXWebViewActivity a) {
        return (WebView) a.webView.getWebView();
    }

    static String bridge(OVXWebViewActivity a, String command) throws Exception {
        return PageCommandsTest.send(a, command, "{}");
    }

    @Test
    public void secondaryViewRunsCommandsAndTitlesItsToolbar() throws Exception {
        ActivityController<SecondaryWebViewActivity> controller = open(SecondaryWebViewActivity.class, false);
        SecondaryWebViewActivity a = controller.get();
        WebView v = view(a);
        assertEquals(PAGE, shadowOf(v).getLastLoadedUrl());
        // The secondary view sends the " OVX" suffix to the portal and still answers bridge
        // commands, unlike the external view.
        assertTrue(v.getSettings().getUserAgentString().endsWith(" OVX"));
        assertFalse(v.getSettings().getUserAgentString().startsWith("OVX InfoDevice"));
        assertEquals("false", bridge(a, "Android.Device.IsTablet"));
        assertEquals(View.VISIBLE, a.findViewById(IdRes.toolbar).getVisibility());

        WebViewClient client = shadowOf(v).getWebViewClient();
        // The page client is driven by hand. Starting a load must leave the view visible, and
        // finishing one copies the WebView's title into the toolbar title.
        client.onPageStarted(v, PAGE, null);
        assertEquals(View.VISIBLE, v.getVisibility());
        client.onPageFinished(v, PAGE);
        assertEquals(v.getTitle(), ((TextView) a.findViewById(IdRes.toolbar_title)).getText().toString());
        // Setup resumed the WebView along with the activity, and pausing the activity must pause
        // it too.
        assertTrue(shadowOf(v).wasOnResumeCalled());
        controller.pause().stop();
        assertTrue(shadowOf(v).wasOnPauseCalled());
    }

    @Test
    public void externalViewHasNoCommandsAndBlanksOnDestroy() throws Exception {
        ActivityController<ExternalWebViewActivity> controller = open(ExternalWebViewActivity.class, false);
        ExternalWebViewActivity a = controller.get();
        WebView v = view(a);
        assertTrue(v.getSettings().getJavaScriptEnabled());
        String agent = v.getSettings().getUserAgentString();
        // The external view runs script but carries no " OVX" suffix, and a null agent also
        // passes. The bridge answers "none" there.
        assertFalse(agent != null && agent.endsWith(" OVX"));
        assertEquals("none", bridge(a, "Android.Device.IsTablet"));
        assertEquals(View.VISIBLE, a.findViewById(IdRes.toolbar).getVisibility());
        // Destroying the activity loads about:blank into its WebView.
        controller.pause().stop().destroy();
        assertEquals("about:blank", shadowOf(v).getLastLoadedUrl());
    }

    @Test
    public void secondaryViewClosesWhenPreLoginShowsIfAsked() {
        // Opening the pre-login screen finishes only the secondary view opened with the keep flag
        // set to true. Idling lets that notice reach both views.
        SecondaryWebViewActivity kept = open(SecondaryWebViewActivity.class, true).get();
        SecondaryWebViewActivity stays = open(SecondaryWebViewActivity.class, false).get();
        Robolectric.buildActivity(PreLoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.isFinishing());
        assertFalse(stays.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryThenClosesSecondaryView() {
        SecondaryWebViewActivity a = open(SecondaryWebViewActivity.class, false).get();
        shadowOf(view(a)).setCanGoBack(true);
        // Back first walks the WebView history while it can go back, and finishes the secondary
        // view only when it can't. The main activity does not finish on Back.
        a.onBackPressed();
        assertEquals(1, shadowOf(view(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(view(a)).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        OVXWebViewActivity main = open(OVXWebViewActivity.class, false).get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    static Menu menu(OVXWebViewActivity a) {
        // Idles first, so menu setup queued on the main looper has run before the toolbar menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(IdRes.toolbar)).getMenu();
    }

    @Test
    public void menuRefreshesOpensAndCopiesThePage() {
        SecondaryWebViewActivity a = open(SecondaryWebViewActivity.class, false).get();
        Menu menu = menu(a);
        // Each item's id is the string resource id of its title, which is why
        // performIdentifierAction takes StringRes ids. The items must appear in this order.
        int[] ids = {StringRes.Refresh, StringRes.MenuPrint, StringRes.MenuOpenWebBrowser, StringRes.MenuOpenIn, StringRes.MenuCopyLink};
        assertEquals(ids.length, menu.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(a.getString(ids[i]), menu.getItem(i).getTitle().toString());
        }
        assertTrue(menu.performIdentifierAction(StringRes.Refresh, 0));
        assertEquals(1, shadowOf(view(a)).getReloadInvocations());

        menu.performIdentifierAction(StringRes.MenuOpenWebBrowser, 0);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        // Open in wraps a view intent for the page in a chooser titled with the menu item's own
        // string.
        menu.performIdentifierAction(StringRes.MenuOpenIn, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.getString(StringRes.MenuOpenIn), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        menu.performIdentifierAction(StringRes.MenuCopyLink, 0);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Keeps the WebView that gets a PageLoadClient, which the app makes only for printing. */
    @Implements(WebView.class)
    public static class PrintViewShadow extends ShadowWebView {
        /**
         * Static so the test can reach a WebView built inside the app; it holds the last one given
         * a PageLoadClient.
         */
        static WebView printView;
        /**
         * Robolectric injects the platform WebView this shadow belongs to.
         */
        @RealObject WebView real;

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            if (client instanceof PageLoadClient) {
                printView = real;
            }
        }
    }

    @Implements(PrintManager.class)
    public static class PrintManagerShadow {
        static String jobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobName = name;
            return null;
        }
    }

    @Test
    @Config(shadows = {PrintViewShadow.class, PrintManagerShadow.class})
    public void menuPrintLoadsThePageAgainThenPrintsIt() {
        SecondaryWebViewActivity a = open(SecondaryWebViewActivity.class, false).get();
        menu(a).performIdentifierAction(StringRes.MenuPrint, 0);
        // The print menu builds a separate WebView that loads the page again. Nothing reaches
        // print until that load finishes, and the job is then named with the app name, a space and
        // the page URL.
        WebView printView = PrintViewShadow.printView;
        assertEquals(PAGE, shadowOf(printView).getLastLoadedUrl());
        assertEquals(null, PrintManagerShadow.jobName);
        shadowOf(printView).getWebViewClient().onPageFinished(printView, PAGE);
        assertEquals(a.getString(StringRes.app_name) + " " + PAGE, PrintManagerShadow.jobName);
    }
}
