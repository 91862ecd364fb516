/*
 * Drives the main web view activity the way its page does. open builds an OVXWebViewActivity for a
 * URL, and send calls the JsBridge interface on a separate thread while waitFor keeps idling the
 * main looper. Each test then checks the command's effect, the activity it starts, or the callback
 * script the page last received. Downloads are followed through the activity's downloadId and the
 * shadow download manager, and complete plays the system's completion broadcast. The other web
 * view and biometry tests reuse open, view, send and awaitScript.
 */
package com.elnodex.omnivox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.callbacks.WebViewController;
import app.camera.ErrorReporter;
import app.resources.IdRes;

import com.android.vending.billing.IInAppBillingService;
import com.elnodex.omnivox.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Page commands: each is sent as a page at a trusted URL sends it, through
 * JsBridge.ExecuteCommand from a background thread, and checked by its effect and by the script
 * the page receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommandsTest.DownloadProvider.class)
public class PageCommandsTest {
    /** ShadowDownloadManager's cursor lacks the media type that a device's download provider gives. */
    @Implements(DownloadManager.class)
    public static class DownloadProvider extends ShadowDownloadManager {
        /**
         * Answers the same type whatever the id, so every completed download in these tests has a
         * type to open with.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return "application/pdf";
        }
    }

    /**
     * A page on the portal host; bridgeGate shows that the bridge answers commands only once a
     * page like this is loaded.
     */
    static final String PAGE = "https://x.schoolportal.example/Mobl/page";

    /**
     * A null url leaves out URL_EXTRA, which bridgeGate uses to get an activity with no page
     * loaded. setup takes the activity through create, start and resume before it is returned.
     */
    public static <T extends OVXWebViewActivity> T open(Class<T> type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (url != null) {
            intent.putExtra("URL_EXTRA", url);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static WebView view(OVXWebViewActivity activity) {
        return (WebView) activity.webView.getWebView();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 5 ms each round, so a condition
     * gets roughly 5 s of wall time. A last idle and assertion then fail the test if the condition
     * still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Calls the bridge as the page does, from a thread of its own; returns the bridge's answer. */
    public static String send(OVXWebViewActivity activity, String command, String json) throws Exception {
        WebViewController.JsBridge bridge =
                (WebViewController.JsBridge) shadowOf(view(activity)).getJavascriptInterface("JsBridge");
        // Running the call on its own thread lets this thread keep idling the main looper in
        // waitFor. Any work the bridge hands to the UI thread can then run while the call waits.
        FutureTask<String> call = new FutureTask<>(() -> bridge.ExecuteCommand(command, json));
        new Thread(call).start();
        waitFor(call::isDone);
        // Returns the bridge's direct answer, such as "false", "none" or "retry"; asynchronous
        // answers arrive later as scripts.
        return call.get();
    }

    static String script(OVXWebViewActivity activity) {
        return shadowOf(view(activity)).getLastEvaluatedJavascript();
    }

    public static void awaitScript(OVXWebViewActivity activity, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(script(activity)));
    }

    @Test
    public void deviceCommands() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        // The default test configuration is not a tablet. Adding the sw600dp qualifier raises the
        // smallest width to 600dp and flips the answer.
        assertEquals("false", send(page, "Android.Device.IsTablet", "{}"));
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals("true", send(page, "Android.Device.IsTablet", "{}"));

        // The direct answer is "none"; the storage figures come back later in the callback named
        // by Callback.
        assertEquals("none", send(page, "Android.Device.GetStorageInfo", "{\"Callback\":\"info\"}"));
        waitFor(() -> script(page) != null);
        assertTrue(script(page), script(page).matches("Ovx\\.ExecuteCallback\\('info', \\{.*\"totalDiskSpace\":\\d+.*\\}\\)"));
    }

    @Test
    public void storage() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        send(page, "Storage.SetItem", "{\"Key\":\"k\",\"Value\":\"v1\"}");
        waitFor(() -> "v1".equals(Util.getStorageValue(page, "k")));
        send(page, "Storage.GetItem", "{\"Key\":\"k\",\"Callback\":\"got\"}");
        awaitScript(page, "Ovx.ExecuteCallback('got', {\"Value\":\"v1\"})");
    }

    @Test
    public void appSettings() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        // Colors arrive as six hex digits with no alpha. The expected values show an opaque alpha
        // byte added, so "405060" becomes 0xFF405060.
        send(page, "App.SetTheme", "{\"NavigationBarColor\":\"102030\",\"StatusBarColor\":\"405060\"}");
        waitFor(() -> page.getWindow().getStatusBarColor() == 0xFF405060);
        // NavigationBarColor is checked on the toolbar's background drawable.
        assertEquals(0xFF102030, ((ColorDrawable) page.findViewById(IdRes.toolbar).getBackground()).getColor());

        send(page, "App.SetDefaultPage", "{\"Url\":\"https://x.schoolportal.example/home\"}");
        waitFor(() -> "https://x.schoolportal.example/home".equals(Util.getDefaultPage(page)));

        send(page, "App.SetUserAgentCode", "{\"Code\":\"C42\"}");
        // The code is appended as " Code=C42", and the whole agent must equal what
        // Util.buildUserAgent now builds.
        waitFor(() -> view(page).getSettings().getUserAgentString().endsWith(" Code=C42"));
        assertEquals(Util.buildUserAgent(page), view(page).getSettings().getUserAgentString());

        // The three-letter "FRA" is stored as given, while both the resources' configuration and
        // the process default locale switch to the two-letter "fr".
        send(page, "App.SetLanguage", "{\"Language\":\"FRA\"}");
        waitFor(() -> "fr".equals(page.getResources().getConfiguration().locale.getLanguage()));
        assertEquals("FRA", Util.getString(page, Util.DEFAULT_LANGUAGE_STORE, null));
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void showLogin() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        send(page, "App.ShowLogin", "{\"LoginType\":2,\"Identifiant\":\"1234567\"}");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("SHOW_DIRECT_LOGIN_EXTRA", 0));
        assertEquals("1234567", intent.getStringExtra("IDENTIFIANT_EXTRA"));
    }

    @Test
    public void openUrl() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        // KeepActivityOnClose selects the secondary view and is carried in the intent. The
        // activity is built from the captured intent to check that it loads the URL.
        send(page, "Display.OpenUrl", "{\"Url\":\"https://x.schoolportal.example/a\",\"KeepActivityOnClose\":true}");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        SecondaryWebViewActivity secondary = Robolectric.buildActivity(SecondaryWebViewActivity.class, intent).setup().get();
        assertTrue(secondary.keepActivityOnClose);
        assertEquals("https://x.schoolportal.example/a", shadowOf(view(secondary)).getLastLoadedUrl());

        send(page, "Display.OpenUrl", "{\"Url\":\"https://elsewhere.example/b\",\"External\":true}");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ExternalWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ExternalWebViewActivity external = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup().get();
        assertEquals("https://elsewhere.example/b", shadowOf(view(external)).getLastLoadedUrl());
    }

    static DownloadManager.Request awaitRequest(OVXWebViewActivity page) throws InterruptedException {
        // A downloadId of -1 means no download is queued yet. Once set, it is the key for the
        // request in the shadow download manager.
        waitFor(() -> page.downloadId != -1);
        return shadowOf(page.downloadManager).getRequest(page.downloadId);
    }

    @Test
    public void viewDocumentCancelled() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        // A cookie set for the page's site must appear on the document's download request, along
        // with the app's own user agent.
        CookieManager.getInstance().setCookie(PAGE, "sid=42");
        send(page, "Display.ViewDocument", "{\"Url\":\"https://x.schoolportal.example/d/report.pdf\",\"Title\":\"Report\"}");
        List<Pair<String, String>> headers = shadowOf(awaitRequest(page)).getRequestHeaders();
        assertTrue(headers.toString(), headers.contains(Pair.create("Cookie", "sid=42")));
        assertTrue(headers.contains(Pair.create("User-Agent", Util.buildUserAgent(page))));

        // Cancelling the dialog shown during the download must send UserCancelled and remove the
        // queued request.
        ShadowDialog.getLatestDialog().cancel();
        awaitScript(page, "Ovx.ExecuteCallback('Display.ViewDocumentCallBack', {State:'UserCancelled'})");
        assertEquals(0, shadowOf(page.downloadManager).getRequestCount());
    }

    static void complete(OVXWebViewActivity page, DownloadManager.Request request, int status) {
        // Sets the status the shadow manager reports for this request, then broadcasts completion
        // for the page's current downloadId. It idles so the registered receiver handles the
        // broadcast before returning.
        shadowOf(request).setStatus(status);
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, page.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDownloadOpened() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        // A download the page starts goes through the WebView's download listener. The file name
        // comes from Content-Disposition, and the User-Agent header comes from the listener's
        // argument, not from Util.buildUserAgent.
        shadowOf(view(page)).getDownloadListener().onDownloadStart("https://x.schoolportal.example/get?id=3", "UA/1",
                "attachment; filename=\"notes.pdf\"", "application/pdf", 10);
        DownloadManager.Request request = awaitRequest(page);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/notes.pdf"));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "UA/1")));

        complete(page, request, DownloadManager.STATUS_SUCCESSFUL);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("Ovx.ExecuteCallback('Display.ViewDocumentCallBack', {State:'Opened'})", script(page));
    }

    static void assertErrorMode(OVXWebViewActivity page, String mode) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CommunicationErrorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getStringExtra(CommunicationErrorActivity.COMMUNICATION_ERROR_MODE));
    }

    @Test
    public void downloadFailures() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        String doc = "{\"Url\":\"https://x.schoolportal.example/d/a.pdf\",\"Title\":\"A\"}";
        send(page, "Display.ViewDocument", doc);
        complete(page, awaitRequest(page), DownloadManager.STATUS_FAILED);
        assertErrorMode(page, CommunicationErrorActivity.ERROR_MODE_DOWNLOAD_MANAGER);

        send(page, "Display.ViewDocument", doc);
        // With activity checking on, starting an intent that nothing resolves fails. The completed
        // file then cannot be opened, and the document error mode is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        complete(page, awaitRequest(page), DownloadManager.STATUS_SUCCESSFUL);
        assertErrorMode(page, CommunicationErrorActivity.ERROR_MODE_DOCUMENT);

        // Replacing the download directory with a plain file makes it unwritable. The error screen
        // then comes with no request queued, so the test waits on the started activity rather than
        // on downloadId.
        File downloads = page.getExternalFilesDir("Download");
        assertTrue(downloads.delete() && downloads.createNewFile());
        send(page, "Display.ViewDocument", doc);
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertErrorMode(page, CommunicationErrorActivity.ERROR_MODE_CANT_WRITE_STORAGE);
    }

    @Test
    public void timePicker() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        // Hour 9 and minute 5 come back zero-padded as '09:05' once the positive button is
        // pressed.
        send(page, "Display.TimePicker", "{\"Hour\":9,\"Minute\":5,\"Callback\":\"time\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        awaitScript(page, "Ovx.ExecuteCallback('time', {'Value':'09:05'})");
    }

    @Test
    public void productDetails() throws Exception {
        OVXWebViewActivity page = open(OVXWebViewActivity.class, PAGE);
        String query = "{\"ProductIdentifiers\":\"gold,silver\",\"Callback\":\"products\"}";
        send(page, "InApp.GetProductDetails", query);
        awaitScript(page, "Ovx.ExecuteCallback('products', {\"ResponseCode\":3})");

        // Only "gold" of the two requested identifiers is known, so the list holds one entry: its
        // JSON text as a quoted, escaped string. The finally block clears the static map so later
        // tests start with no products.
        IInAppBillingService.Stub.setProducts(Collections.singletonMap("gold", "{\"productId\":\"gold\"}"));
        try {
            send(page, "InApp.GetProductDetails", query);
            awaitScript(page, "Ovx.ExecuteCallback('products', {\"ResponseCode\":0,\"ProductList\":[\"{\\\"productId\\\":\\\"gold\\\"}\"]})");
        } finally {
            IInAppBillingService.Stub.setProducts(null);
        }
    }

    @Test
    public void bridgeGate() throws Exception {
        // Synchronized because reports may be added from the bridge's calling thread while this
        // thread reads the list.
        List<String> reports = Collections.synchronizedList(new ArrayList<>());
        ErrorReporter.instance = new ErrorReporter() {
            @Override
            public void reportError(String code, String error, String details) {
                reports.add(code);
            }
        };
        // With nothing loaded the bridge answers "retry". A local asset page, a host that only
        // begins with the portal's name, and the external view all get "none"; only the portal
        // page gets a real answer.
        OVXWebViewActivity page = open(OVXWebViewActivity.class, null);
        assertNull(view(page).getUrl());
        assertEquals("retry", send(page, "Android.Device.IsTablet", "{}"));
        page.webView.loadPage("file:///android_asset/page.html");
        assertEquals("none", send(page, "Android.Device.IsTablet", "{}"));
        page.webView.loadPage("https://x.schoolportal.example.evil.example/");
        assertEquals("none", send(page, "Android.Device.IsTablet", "{}"));
        page.webView.loadPage(PAGE);
        assertEquals("false", send(page, "Android.Device.IsTablet", "{}"));
        assertEquals("none", send(open(ExternalWebViewActivity.class, PAGE), "Android.Device.IsTablet", "{}"));
        // Across the five calls, the replaced reporter must have received exactly these four
        // codes, in this order.
        assertEquals(List.of("0001C", "0001H", "0001E", "0001D"), reports);
        ErrorReporter.instance = new ErrorReporter();
    }
}
