/*
 * Drives the clients that the main web view screen puts on its WebView, calling their callbacks
 * directly as a loading page would, and checks what the screen does in response. Each test starts
 * a screen on a fixed local page address, then reads the view's clients, download listener and
 * started intents through Robolectric shadows. Cookie lookups go through a shadowed CookieManager
 * that answers no cookie for about: pages. The error reporter and the cookie store are
 * process-wide, so they are cleared after each test to stop one test's page or cookie from leaking
 * into the next.
 */
package app.callbacks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.RoboCookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.camera.ErrorReporter;
import app.resources.IdRes;
import app.resources.StringRes;

import com.elnodex.omnivox.activity.CommunicationErrorActivity;
import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.SecondaryWebViewActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The clients the web view screen sets on its WebView, driven as a page would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewBehaviourTest.BlankPageCookies.class)
public class WebViewBehaviourTest {
    /** Robolectric's cookie store rejects about:blank, for which a device answers no cookie. */
    @Implements(CookieManager.class)
    public static class BlankPageCookies {
        /**
         * One shared store for every CookieManager.getInstance() call, so cookies set by a test
         * are the ones the screen reads.
         */
        static final CookieManager COOKIES = new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                // Any URL starting with "about:" gets null; every other URL is answered by the
                // normal Robolectric store.
                return url.startsWith("about:") ? null : super.getCookie(url);
            }
        };

        @Implementation
        protected static CookieManager getInstance() {
            return COOKIES;
        }
    }

    /**
     * Port 1 on loopback; the tests call the client callbacks themselves, so no server is needed
     * for this address.
     */
    static final String PAGE = "http://127.0.0.1:1/docs/page";

    OVXWebViewActivity a;
    WebView v;

    /**
     * Replaces both fields, so a test can call this again to switch screen type while its helpers
     * keep working on the newest screen.
     */
    void start(Class<? extends OVXWebViewActivity> type) {
        a = Robolectric.buildActivity(type, new Intent().putExtra("URL_EXTRA", PAGE)).setup().get();
        v = (WebView) a.webView.getWebView();
    }

    WebViewClient client() {
        return shadowOf(v).getWebViewClient();
    }

    WebViewController.ChromeClient chrome() {
        return (WebViewController.ChromeClient) shadowOf(v).getWebChromeClient();
    }

    Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * With no active network, the screen's connectivity checks see the device as offline.
     */
    void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * The reporter is a static instance that keeps the last page's base URL and cookie, and the
     * cookie store is static too, so both are reset here.
     */
    @After
    public void resetReporter() {
        ErrorReporter.instance.baseUrl = null;
        ErrorReporter.instance.cookie = null;
        BlankPageCookies.COOKIES.removeAllCookies(null);
    }

    @Test
    public void linksOpenTheirAppsOrToastWhenNoneHandlesThem() {
        start(OVXWebViewActivity.class);
        WebViewClient c = client();
        // Returning true tells the WebView the app handled the link itself; each handled link must
        // also start exactly one intent, which started() consumes in order.
        assertTrue(c.shouldOverrideUrlLoading(v, "tel:5145550000"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5145550000", dial.getDataString());
        assertTrue(c.shouldOverrideUrlLoading(v, "mailto:prof@college.example"));
        assertEquals("mailto:prof@college.example", started().getDataString());
        // The escaped "?" and "=" in the intent: URI must appear decoded in the started intent's
        // data.
        assertTrue(c.shouldOverrideUrlLoading(v, "intent://maps.example/place%3Fq%3D1#Intent;scheme=https;end"));
        assertEquals("http://maps.example/place?q=1", started().getDataString());
        assertTrue(c.shouldOverrideUrlLoading(v, "msteams:/l/chat/0/0"));
        assertEquals("msteams:/l/chat/0/0", started().getDataString());
        // An ordinary web link returns false, so the WebView loads it in place and no intent is
        // started.
        assertFalse(c.shouldOverrideUrlLoading(v, "https://a.schoolportal.example/next"));

        // From here, Robolectric resolves each started intent against installed activities, and
        // none is installed, so every start fails the way it would on a device with no matching
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(v, "tel:5145550000"));
        assertEquals(a.getString(StringRes.PHONE_CALL_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
        assertTrue(c.shouldOverrideUrlLoading(v, "mailto:prof@college.example"));
        assertEquals(a.getString(StringRes.EMAIL_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
        assertTrue(c.shouldOverrideUrlLoading(v, "msteams:/l/chat/0/0"));
        // Only the phone and mail failures toast, so the count stays at 2 after the third link.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void pageLifecycleHidesQueuesAndStoresTheMainView() {
        start(OVXWebViewActivity.class);
        WebViewClient c = client();
        View progress = a.findViewById(IdRes.progressBar);
        // While a page loads, the progress bar shows and the WebView is hidden.
        c.onPageStarted(v, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, v.getVisibility());
        // Commands sent before the page has finished are held in the pending queue instead of
        // being evaluated at once.
        a.sendToWebView("First", "1");
        a.sendToWebView("Second", "2");
        assertNull(shadowOf(v).getLastEvaluatedJavascript());
        CookieManager.getInstance().setCookie(PAGE, "S=42");

        c.onPageFinished(v, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, v.getVisibility());
        // The view becomes visible at alpha 0 and then fades in; the idle below lets the
        // one-second animation end at alpha 1.
        assertEquals(0f, v.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, v.getAlpha(), 0f);
        // Both queued commands are flushed in order, and the shadow keeps only the latest script,
        // so the second one is the one seen.
        assertEquals("Ovx.ExecuteCallback('Second', 2)", shadowOf(v).getLastEvaluatedJavascript());
        assertTrue(a.pendingCommands.isEmpty());
        assertEquals(PAGE, a.getSharedPreferences(OVXWebViewActivity.class.getName(), 0).getString("URL_WEBVIEW_STORE", null));
        assertEquals("S=42", a.getSharedPreferences(OVXWebViewActivity.class.getName(), 0).getString("COOKIES_WEBVIEW_STORE", null));
        // Only the origin of PAGE is kept for the reporter: scheme, host and port, without the
        // path.
        assertEquals("http://127.0.0.1:1", ErrorReporter.instance.baseUrl);
        assertEquals("S=42", ErrorReporter.instance.cookie);

        // A load that differs only by fragment does not hide the view again.
        c.onPageStarted(v, PAGE + "#part", null);
        assertEquals(View.VISIBLE, v.getVisibility());
        // Finishing a page on another host leaves the reporter's origin unchanged.
        c.onPageFinished(v, "https://mobile.campus.example/m");
        assertEquals("http://127.0.0.1:1", ErrorReporter.instance.baseUrl);
        // Finishing about:blank, whose cookie the shadow answers as null, clears the reporter's
        // origin and user agent.
        c.onPageFinished(v, "about:blank");
        assertNull(ErrorReporter.instance.baseUrl);
        assertNull(ErrorReporter.instance.userAgent);
    }

    @Test
    public void loadErrorOpensErrorScreenOnlineAndImageOffline() {
        start(OVXWebViewActivity.class);
        // While online, a load error opens the communication error screen for a result in
        // network-error mode.
        client().onReceivedError(v, WebViewClient.ERROR_HOST_LOOKUP, "lookup", PAGE);
        ShadowActivity.IntentForResult error = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OVXWebViewActivity.COMMUNICATION_ERROR_REQUEST, error.requestCode);
        assertEquals(CommunicationErrorActivity.class.getName(), error.intent.getComponent().getClassName());
        assertEquals(CommunicationErrorActivity.ERROR_MODE_NETWORK,
                error.intent.getStringExtra(CommunicationErrorActivity.COMMUNICATION_ERROR_MODE));

        // Once offline, the same error starts no activity and shows the connection-error image in
        // the screen instead.
        offline();
        client().onReceivedError(v, WebViewClient.ERROR_HOST_LOOKUP, "lookup", PAGE);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, a.findViewById(IdRes.error_connection_image).getVisibility());
    }

    /**
     * Records what the screen does with an auth challenge, in place of a handler that would answer
     * the network stack.
     */
    static class Auth extends HttpAuthHandler {
        String user;
        String password;
        boolean cancelled;

        @Override
        public void proceed(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    AlertDialog authRequest(Auth handler) {
        // The dialog is read back as the latest one shown, so a call that shows no dialog returns
        // the previous one.
        client().onReceivedHttpAuthRequest(v, handler, "127.0.0.1", "realm");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void httpAuthAsksThenRetriesOnceWithStoredCredentials() {
        start(OVXWebViewActivity.class);
        Auth first = new Auth();
        AlertDialog dialog = authRequest(first);
        // The first challenge is cancelled right away, and the credentials are asked for in a
        // dialog.
        assertTrue(first.cancelled && dialog.isShowing());
        ((EditText) dialog.findViewById(IdRes.login_name)).setText("alice");
        ((EditText) dialog.findViewById(IdRes.login_password)).setText("secret");
        // Loading another page first shows that the confirm button reloads PAGE, rather than
        // leaving the last URL unchanged.
        v.loadUrl("about:blank");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(v).getLastLoadedUrl());

        Auth retry = new Auth();
        // The next challenge is answered with the stored credentials, and no new dialog is shown,
        // so the latest dialog is still the first one.
        assertEquals(dialog, authRequest(retry));
        assertEquals("alice", retry.user);
        assertEquals("secret", retry.password);

        // A third challenge gets no stored credentials: the handler is cancelled and a new dialog
        // asks again.
        Auth refused = new Auth();
        AlertDialog again = authRequest(refused);
        assertTrue(refused.cancelled && again != dialog && refused.user == null);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Auth afterCancel = new Auth();
        // After the dialog is cancelled, the next challenge is still cancelled with no
        // credentials.
        authRequest(afterCancel);
        assertTrue(afterCancel.cancelled && afterCancel.user == null);
    }

    @Test
    public void sslErrorProceedsOnlyInDebuggableBuild() {
        start(OVXWebViewActivity.class);
        SslErrorHandler release = new SslErrorHandler();
        // The SSL error object is null; the test checks only whether the handler proceeds or is
        // cancelled.
        client().onReceivedSslError(v, release, null);
        assertTrue(shadowOf(release).wasCancelCalled());
        assertFalse(shadowOf(release).wasProceedCalled());

        // Sets the debuggable flag on the running application, so the same client now lets the
        // connection proceed.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SslErrorHandler debug = new SslErrorHandler();
        client().onReceivedSslError(v, debug, null);
        assertTrue(shadowOf(debug).wasProceedCalled());
    }

    /**
     * Starts a download through the view's listener and returns the file name of the
     * DownloadManager request it queued; the request must also carry the agent given by the page.
     */
    String download(String url, String disposition, String mime) {
        DownloadListener listener = shadowOf(v).getDownloadListener();
        listener.onDownloadStart(url, "Agent/1", disposition, mime, 10);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(a.downloadId);
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "Agent/1")));
        return shadowOf(request).getDestination().getLastPathSegment();
    }

    @Test
    public void downloadNamesComeFromDispositionOrUrl() {
        start(OVXWebViewActivity.class);
        CookieManager.getInstance().setCookie("http://127.0.0.1:1/f", "S=7");
        // A quoted filename in Content-Disposition is used as given, spaces included.
        assertEquals("Bulletin 2024.pdf", download("http://127.0.0.1:1/f?id=3",
                "attachment; filename=\"Bulletin 2024.pdf\"", "application/pdf"));
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // The page's cookie for the download URL is forwarded on the request.
        assertTrue(shadowOf(shadowOf(dm).getRequest(a.downloadId)).getRequestHeaders().contains(Pair.create("Cookie", "S=7")));
        // With no disposition, the name is the URL path's last segment, with the query left out.
        assertEquals("report.pdf", download("http://127.0.0.1:1/docs/report.pdf?id=3", "", "application/pdf"));
        // An "inline" disposition names no file, so the URL path gives the name.
        assertEquals("notes.txt", download("http://127.0.0.1:1/docs/notes.txt", "inline", "text/plain"));
    }

    /**
     * Set by the chooser callbacks below, so each test step can see what the screen delivered.
     */
    Uri[] chosen;
    Uri single;

    /**
     * Asks for several files of two types, and its intent is only a plain get-content action.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*", "application/pdf"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
    }

    /**
     * Takes the chooser's pending request, checks its request code, returns the given result to
     * the screen, and then runs the work that the result posts to the main looper.
     */
    void result(int code, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9898, request.requestCode);
        shadowOf(a).receiveResult(request.intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileChooserResultsReachCallbacksAndPage() {
        start(OVXWebViewActivity.class);
        // The older single-file chooser entry point: its callback gets one URI, and the page is
        // also told through a script callback.
        chrome().openFileChooser(uri -> single = uri, "", null);
        Uri doc = Uri.parse("content://docs/1");
        Uri other = Uri.parse("content://docs/2");
        result(Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(doc, single);
        // The slashes in the URL come out escaped as "\/" in the JSON sent to the page.
        assertEquals("Ovx.ExecuteCallback('Android.FileChosenCallBack', {\"Url\":\"content:\\/\\/docs\\/1\"})",
                shadowOf(v).getLastEvaluatedJavascript());

        assertTrue(chrome().onShowFileChooser(v, uris -> chosen = uris, new Params()));
        Intent picker = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The picker opens for any type and passes the accepted types as a two-entry MIME list,
        // with multiple selection allowed.
        assertEquals("*/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(2, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);
        // Several files come as clip data alone.
        Intent clip = new Intent();
        clip.setClipData(new ClipData("docs", new String[] {"*/*"}, new ClipData.Item(doc)));
        clip.getClipData().addItem(new ClipData.Item(other));
        result(Activity.RESULT_OK, clip);
        assertArrayEquals(new Uri[] {doc, other}, chosen);

        chrome().onShowFileChooser(v, uris -> chosen = uris, new Params());
        result(Activity.RESULT_CANCELED, null);
        // A cancelled pick still calls the callback, with null.
        assertNull(chosen);

        chrome().onShowFileChooser(v, uris -> chosen = uris, new Params());
        Uri file = Uri.parse("file:///sdcard/a.txt");
        Intent fileResult = new Intent().setData(file);
        fileResult.setClipData(clip.getClipData());
        result(Activity.RESULT_OK, fileResult);
        // When a result has both data and clip data, only the data URI is returned.
        assertArrayEquals(new Uri[] {file}, chosen);
    }

    @Test
    public void chromeClientAlertCustomViewAndCacheQuota() {
        start(OVXWebViewActivity.class);
        boolean[] confirmed = {false};
        // The alert's result is confirmed at once, and a dialog shows the page's message.
        assertTrue(chrome().onJsAlert(v, PAGE, "Saved", new JsResult(r -> confirmed[0] = r.getResult())));
        assertTrue(confirmed[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        View video = new View(a);
        int[] hidden = {0, 0};
        chrome().onShowCustomView(video, () -> hidden[0]++);
        // A custom view, such as full-screen video, hides the WebView and is added to the screen's
        // layout.
        assertEquals(View.GONE, v.getVisibility());
        assertEquals(video.getParent(), a.findViewById(IdRes.layout_webview));
        // While a custom view is shown, a second one is refused: its own hide callback runs at
        // once and the first stays up.
        chrome().onShowCustomView(new View(a), () -> hidden[1]++);
        assertEquals(0, hidden[0]);
        assertEquals(1, hidden[1]);
        // Hiding calls the first view's callback, removes that view and shows the WebView again.
        chrome().onHideCustomView();
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, v.getVisibility());

        long[] quota = {0};
        // A request for 5,000,000 bytes is expected to set the quota to 10,000,000.
        chrome().onReachedMaxAppCacheSize(5_000_000L, 1L, q -> quota[0] = q);
        assertEquals(10_000_000L, quota[0]);
    }

    @Test
    public void cacheUsesNetworkOnlyForMainLaunchOnline() {
        start(OVXWebViewActivity.class);
        // Only the main screen, launched while online, loads from the network by default; the
        // secondary screen, or any screen while offline, prefers the cache.
        assertEquals(WebSettings.LOAD_DEFAULT, v.getSettings().getCacheMode());
        start(SecondaryWebViewActivity.class);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, v.getSettings().getCacheMode());
        offline();
        start(OVXWebViewActivity.class);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, v.getSettings().getCacheMode());
    }
}
