/*
 * Wraps a single WebView, which the constructor builds and configures, and forwards the bridge
 * operations to it: navigation, state, cookies, timers and settings. The nested chrome client
 * handles alerts, fullscreen views and file choosing. For a file choice it stores the page's
 * upload callback on the controller and starts a chooser with request code 9898. onActivityResult
 * then sends the picked URIs to deliverFileChooserResult and, when a handler is set, to page
 * script. The web view client from setWebViewClient drives the activity's progress, page
 * visibility, pending commands, saved URL and cookies, HTTP auth prompt and external links, while
 * JsBridge checks the page URL before running a script command.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnodex.omnivox.activity.CommunicationErrorActivity;
import com.elnodex.omnivox.activity.JsCallbackRunnable;
import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.util.Util;

import app.camera.ErrorReporter;
import app.camera.StringPair;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.StringRes;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one WebView, implements WebBridge on top of it and keeps the file chooser callbacks. The
 * WebViewClient set in setWebViewClient assumes its request is an
 * OVXWebViewActivity.ChromeClientAdapter.
 */
public class WebViewController implements WebBridge {
    /**
     * The constructor casts this to OVXWebViewActivity; the chrome client uses it for dialogs, for
     * the container of the fullscreen view and for startActivityForResult.
     */
    public Activity activity;

    /**
     * Set by onShowCustomView and notified by onHideCustomView, so it is only meaningful while
     * customView is non-null.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set by openFileChooser; deliverFileChooserResult uses it only when multiFileCallback is
     * null.
     */
    public ValueCallback<Uri> singleFileCallback;
    /**
     * Set by onShowFileChooser; it takes priority over singleFileCallback when a result is
     * delivered.
     */
    public ValueCallback<Uri[]> multiFileCallback;
    /**
     * Optional; when set, onActivityResult casts it to FileChooserHandler and tells page script
     * about the first chosen URI.
     */
    public BridgeHandler fileChooserHandler;
    public Context context;
    public WebView webView;
    /**
     * Fullscreen view supplied by the page, non-null while it is shown; while it is set, a further
     * onShowCustomView is refused.
     */
    public View customView;
    public boolean secondary;

    /**
     * Hands the chooser result to whichever page callback is pending, preferring the multi-file
     * one. A null result means cancel and is passed on as null. The single-file callback receives
     * only the first URI, so {a, b} yields a. If neither callback is set, the result is dropped.
     */
    public final void deliverFileChooserResult(Uri[] result) {
        if (multiFileCallback != null) {
            if (result == null) {
                multiFileCallback.onReceiveValue(null);
            } else {
                multiFileCallback.onReceiveValue(result);
            }
        } else if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(result == null ? null : result[0]);
        }
    }

    /**
     * Installed by the constructor; it reaches the activity, the web view and the callback fields
     * through the controller it is given.
     */
    public static class ChromeClient extends WebChromeClient {
        public final WebViewController controller;

        public ChromeClient(WebViewController controller) {
            this.controller = controller;
        }

        /**
         * Shows the alert in a dialog titled with the page URL, whose OK button does nothing, and
         * swallows any exception from building or showing it. The JsResult is confirmed at once
         * rather than on OK, so the script continues without waiting. Returning true keeps WebView
         * from showing its own dialog.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                new AlertDialog.Builder(this.controller.activity).setTitle(url).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } catch (Exception ex) {
                ex.toString();
            }
            result.confirm();
            return true;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Adds the fullscreen view to the container with id layout_webview, centered at
            // wrap-content size, hides the web view and brings the new view to the front. If a
            // view is already shown, the new one is declined at once through its callback, so the
            // page is not left waiting.
            FrameLayout webViewParentLayout = this.controller.activity.findViewById(IdRes.layout_webview);
            if (this.controller.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            webViewParentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Both are stored together so onHideCustomView can remove this view and notify this
            // same callback.
            this.controller.customView = view;
            this.controller.customViewCallback = callback;
            this.controller.webView.setVisibility(View.GONE);
            this.controller.customView.setVisibility(View.VISIBLE);
            this.controller.customView.bringToFront();
        }

        public void onHideCustomView() {
            FrameLayout webViewParentLayout = this.controller.activity.findViewById(IdRes.layout_webview);
            // Reverses onShowCustomView; the null check makes a second hide do nothing.
            if (this.controller.customView == null) {
                return;
            }
            this.controller.customView.setVisibility(View.GONE);
            webViewParentLayout.removeView(this.controller.customView);
            // Clearing customView lets onShowCustomView accept a new view again.
            this.controller.customView = null;
            this.controller.customViewCallback.onCustomViewHidden();
            this.controller.webView.setVisibility(View.VISIBLE);
        }

        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        }

        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        }

        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the required storage and ignores the current quota: 5 MB required
            // yields a 10 MB quota.
            quotaUpdater.updateQuota(2 * requiredStorage);
        }

        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            this.controller.multiFileCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            intent.setType("*/*");
            String[] types = fileChooserParams.getAcceptTypes();
            if (types != null && types.length > 0 && (types.length != 1 || !"".equals(types[0]))) {
                intent.putExtra("android.intent.extra.MIME_TYPES", types);
            }
            // With multiple selection the picks arrive as clip data, which onActivityResult
            // unpacks.
            if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }
            this.controller.activity.startActivityForResult(intent, 9898);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            this.controller.singleFileCallback = uploadFile;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            if (acceptType == null || acceptType.isEmpty()) {
                acceptType = "image/*";
            }
            intent.setType(acceptType);
            // Uses the same code 9898 as onShowFileChooser, so both paths end in onActivityResult.
            this.controller.activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 9898);
        }
    }

    /**
     * Inner class, so each instance belongs to a controller; createJsBridge makes it, and its
     * callback is cast to OVXWebViewActivity.
     */
    public class JsBridge extends BridgeCallbackHolder {
        public JsBridge(BridgeCallback callback) {
            super(callback);
        }

        @JavascriptInterface
        public String ExecuteCommand(String commandName, String inObject) {
            JSONObject jsonObject;
            Map<String, Object> javaObject;

            OVXWebViewActivity ovxActivity = (OVXWebViewActivity) callback;
            OVXWebViewActivity.UrlFetcher urlFetcher = ovxActivity.new UrlFetcher(null);
            String result = null;
            // block until the UI thread has read the current URL
            synchronized (urlFetcher) {
                // The lock is taken before posting, so wait() releases it before the runnable can
                // synchronize on the same object. An interrupt is logged, and the method goes on
                // with whatever url then holds.
                ovxActivity.runOnUiThread(urlFetcher);
                try {
                    urlFetcher.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ovxActivity.logError("0001G", "Erreur de JSON dans ExecuteOVXCommand", e);
                }
            }
            String currentUrl = urlFetcher.url;
            if (currentUrl == null || !currentUrl.contains("http")) {
                if (currentUrl == null) {
                    String details = "url: " + currentUrl + ", inObject: " + inObject + ", inCommandName: " + commandName;
                    ErrorReporter.instance.reportError("0001C", "Erreur de JSON dans ExecuteOVXCommand", details);
                    return "retry";
                } else if (!currentUrl.equals("about:blank")) {
                    String details = "url: " + currentUrl + ", inObject: " + inObject + ", inCommandName: " + commandName;
                    ErrorReporter.instance.reportError("0001H", "Erreur de JSON dans ExecuteOVXCommand", details);
                    return "none";
                }
            } else {
                try {
                    // contains matches anywhere in the string, so every URL holding "http" is
                    // parsed here and must pass Util.isTrustedHost; one that cannot be parsed is
                    // logged and gets "none".
                    URL url = new URL(currentUrl);
                    if (!Util.isTrustedHost(url)) {
                        String details = "path: " + url;
                        ErrorReporter.instance.reportError("0001E", "Erreur de JSON dans ExecuteOVXCommand", details);
                        return "none";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    ovxActivity.logError("0001F", "Erreur de JSON dans ExecuteOVXCommand", e);
                    return "none";
                }
            }
            try {
                // Invalid JSON is logged and leaves jsonObject null, and that null is still handed
                // to Util.jsonToMap.
                jsonObject = new JSONObject(inObject);
            } catch (JSONException e) {
                ovxActivity.logError("0001A", "Erreur de JSON dans ExecuteOVXCommand", e);
                e.printStackTrace();
                jsonObject = null;
            }
            try {
                javaObject = Util.jsonToMap(jsonObject);
            } catch (JSONException e) {
                ovxActivity.logError("0001B", "Erreur de JSON dans ExecuteOVXCommand", e);
                e.printStackTrace();
                javaObject = null;
            }
            // Commands run only while a session is active; otherwise the call is reported and
            // "none" is returned. IsTablet runs synchronously on this bridge thread so its value
            // reaches the script, and every other command goes to ScriptExecutionTask on the
            // shared thread pool.
            if (ovxActivity.isSessionActive) {
                if (commandName.equals("Android.Device.IsTablet")) {
                    result = ovxActivity.executeCommand(commandName, javaObject);
                } else {
                    new ScriptExecutionTask(ovxActivity, commandName, javaObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                ErrorReporter.instance.reportError("0001D", "Erreur de JSON dans ExecuteOVXCommand", "");
            }
            return result != null ? result : "none";
        }
    }

    @Override
    public void reload() {
        this.webView.reload();
    }

    @Override
    public void setFileChooserHandler(BridgeHandler handler) {
        this.fileChooserHandler = handler;
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        // The WebView cache is per application, so this clears it for every WebView in the app;
        // true also deletes the files on disk.
        this.webView.clearCache(includeDiskFiles);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> valueCallback) {
        this.webView.evaluateJavascript(script, null);
    }

    @Override
    public void restoreState(Bundle bundle) {
        webView.restoreState(bundle);
    }

    @Override
    public String getCurrentUrl() {
        return this.webView.getUrl();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        this.webView.postUrl(url, postData);
    }

    @Override
    public void saveState(Bundle bundle) {
        webView.saveState(bundle);
    }

    /**
     * True unless the cache mode is LOAD_DEFAULT. The constructor sets LOAD_DEFAULT only for a main
     * launch with network, and LOAD_CACHE_ELSE_NETWORK otherwise.
     */
    @Override
    public boolean prefersCache() {
        return this.webView.getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT;
    }

    @Override
    public void goBack() {
        this.webView.goBack();
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void setLayoutParams(LinearLayout.LayoutParams params) {
        this.webView.setLayoutParams(params);
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.webView.getSettings().setUserAgentString(userAgent);
    }

    @Override
    public void enableJavaScript(boolean enabled) {
        this.webView.getSettings().setJavaScriptEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        System.gc();
    }

    @Override
    public void onPause() {
        try {
            this.webView.pauseTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(this.webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object createJsBridge(BridgeCallback callback) {
        return new JsBridge(callback);
    }

    @Override
    public void onResume() {
        CookieManager.getInstance().setAcceptCookie(true);

        try {
            this.webView.resumeTimers();
            this.webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    @Override
    public String getCookie(String url) {
        // Reads the process-wide CookieManager store, which is not tied to this web view.
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void removeAllCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void setDownloadHandler(BridgeImageListener listener) {
        // The listener must be a DownloadHandler, whose activity supplies the cookie, the title
        // and the enqueue step.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadHandler handler = (DownloadHandler) listener;

                String fileName = null;

                try {
                    // Group 1 of Util.CONTENT_DISPOSITION_PATTERN becomes the file name when the
                    // header matches.
                    Matcher matcher = Util.CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);

                    if (matcher.find())
                        fileName = matcher.group(1);

                } catch (IllegalStateException ise) {
                    // fileName stays null
                }

                // Fallback when Content-Disposition gives no name. For ".../docs/report.pdf?id=3"
                // this yields "report.pdf", then "report", which is passed as a path ("/report", so that
                // URLUtil.guessFileName takes it as the name) with the MIME type.
                if (fileName == null) {
                    final String filenameTemp;

                    // get filename
                    final int slashIndex = url.lastIndexOf("/");
                    final int questionMarkIndex = url.lastIndexOf("?");

                    // A "?" before the last slash belongs to an earlier segment and is ignored, so
                    // "a?b/c" yields "c".
                    if (questionMarkIndex > slashIndex)
                        filenameTemp = url.substring(slashIndex + 1, questionMarkIndex);
                    else
                        filenameTemp = url.substring(slashIndex + 1);


                    // get name without extension
                    final int lastDotIndex = filenameTemp.lastIndexOf(".");

                    final String nameWithoutExtension;
                    // Only the last dot is stripped, so "archive.tar.gz" becomes "archive.tar".
                    if (filenameTemp.contains("."))
                        nameWithoutExtension = filenameTemp.substring(0, lastDotIndex);
                    else
                        nameWithoutExtension = filenameTemp;

                    // fileName is still null here, so guessFileName gets no Content-Disposition
                    // and works from the path and the MIME type alone.
                    fileName = URLUtil.guessFileName("/" + nameWithoutExtension, fileName, mimetype);
                }

                Uri uri = Uri.parse(url);
                // The web view's cookie for this URL and the page's user agent go on the request,
                // so the download manager fetches with the same session.
                String cookie = handler.activity.webView.getCookie(url);

                DownloadManager.Request downloadRequest = new DownloadManager.Request(uri);
                downloadRequest.addRequestHeader("Cookie", cookie);
                downloadRequest.addRequestHeader("User-Agent", userAgent);
                downloadRequest.setDescription(handler.activity.documentTitle);
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                handler.activity.enqueueDownload(downloadRequest, fileName);
            }
        });
    }

    @Override
    public void setWebViewClient(BridgeRequest request) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Resubmitting a form is always declined by sending the do-not-resend message.
                dontResend.sendToTarget();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets WebView load every resource itself.
                return null;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress indicator. For a main launch, a hidden page is made visible
                // at alpha 0 and ShowViewRunnable is posted for 500 ms later; otherwise the page
                // is simply made visible.
                OVXWebViewActivity.ChromeClientAdapter adapter = (OVXWebViewActivity.ChromeClientAdapter) request;
                adapter.activity.setProgressVisible(false);

                if (adapter.activity.isMainLaunch) {
                    View page = adapter.activity.webView.getWebView();
                    // The page is INVISIBLE here only when onPageStarted saw a new base URL, so
                    // loads within the same page skip the delayed reveal.
                    if (page.getVisibility() != View.VISIBLE) {
                        adapter.activity.webView.getWebView().setAlpha(0.0F);
                        adapter.activity.webView.getWebView().setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new ShowViewRunnable(adapter), 500L);
                    }
                } else {
                    adapter.activity.webView.getWebView().setVisibility(View.VISIBLE);
                }

                if (adapter.activity.isMainLaunch) {
                    OVXWebViewActivity activity = adapter.activity;
                    // Commands queued during loading are sent in order, then the list is cleared;
                    // clearing after the loop avoids changing the list while iterating it.
                    if (!activity.pendingCommands.isEmpty()) {
                        for (StringPair command : activity.pendingCommands) {
                            activity.sendToWebView(command.first, command.second);
                        }

                        activity.pendingCommands.clear();
                    }

                    String cookies = adapter.activity.webView.getCookie(url);

                    // URL and cookies go to private preferences named after OVXWebViewActivity and
                    // are overwritten on every finished main-launch page; apply writes them in the
                    // background.
                    SharedPreferences.Editor editor = adapter.activity.getSharedPreferences(OVXWebViewActivity.class.getName(), Context.MODE_PRIVATE).edit();
                    editor.putString("URL_WEBVIEW_STORE", url);
                    editor.putString("COOKIES_WEBVIEW_STORE", cookies);
                    editor.apply();
                    ErrorReporter reporter = ErrorReporter.instance;
                    if (url != null) {
                        if (url.equals("about:blank")) {
                            reporter.baseUrl = null;
                            reporter.cookie = null;
                            reporter.userAgent = null;
                        } else {
                            Uri pageUri = Uri.parse(url);
                            if (pageUri.getHost() != null && !pageUri.getHost().equals("mobile.campus.example")) {
                                Uri.Builder builder = new Uri.Builder();
                                builder.scheme(pageUri.getScheme());
                                builder.encodedAuthority(pageUri.getEncodedAuthority());
                                reporter.baseUrl = builder.toString();
                            }
                        }
                    }

                    // This runs after the branch, so the cookie is set again even for about:blank.
                    reporter.cookie = cookies;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                OVXWebViewActivity activity = ((OVXWebViewActivity.ChromeClientAdapter) request).activity;
                String previousUrl = activity.lastStartedUrl;
                activity.setProgressVisible(true);
                if (activity.isMainLaunch) {
                    boolean urlChanged;
                    if (previousUrl != null && url != null) {
                        String[] previousParts = previousUrl.split("#");
                        String[] currentParts = url.split("#");
                        if (previousParts[0].equals(currentParts[0])) {
                            urlChanged = false;
                        } else {
                            urlChanged = true;
                        }
                    } else {
                        urlChanged = true;
                    }

                    if (urlChanged) {
                        activity.webView.getWebView().setVisibility(View.INVISIBLE);
                    }
                }

                // lastStartedUrl is updated for non-main launches too.
                activity.lastStartedUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // With network, CommunicationErrorActivity is opened in network mode for
                // COMMUNICATION_ERROR_REQUEST; without it, error_connection_image is shown
                // instead.
                OVXWebViewActivity.ChromeClientAdapter adapter = (OVXWebViewActivity.ChromeClientAdapter) request;
                if (Util.isNetworkAvailable(adapter.activity.getApplicationContext())) {
                    Intent intent = new Intent(adapter.activity.getApplicationContext(), CommunicationErrorActivity.class);
                    intent.putExtra("COMMUNICATION_ERROR_MODE", "ERROR_MODE_NETWORK");
                    adapter.activity.startActivityForResult(intent, OVXWebViewActivity.COMMUNICATION_ERROR_REQUEST);

                } else {
                    View errorImage = adapter.activity.findViewById(IdRes.error_connection_image);
                    errorImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The first challenge after a reset is answered with the stored user and password
                // when both are set, counting one attempt. A second challenge (attempts 1) or
                // missing credentials resets the count, records the current URL, shows a login
                // dialog that cannot be cancelled, and cancels this request; the dialog listeners
                // take it from there.
                OVXWebViewActivity activity = ((OVXWebViewActivity.ChromeClientAdapter) request).activity;
                int attempts = activity.httpAuthAttempts;
                if (attempts == 0) {
                    String user = activity.httpAuthUser;
                    if (user != null) {
                        String password = activity.httpAuthPassword;
                        if (password != null) {
                            attempts++;
                            activity.httpAuthAttempts = attempts;
                            handler.proceed(user, password);
                            return;
                        }
                    }
                }

                activity.httpAuthAttempts = 0;
                activity.httpAuthUrl = activity.webView.getCurrentUrl();
                View dialogView = LayoutInflater.from(activity).inflate(LayoutResources.dialog_login, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogView);
                EditText nameText = dialogView.findViewById(IdRes.login_name);
                EditText passwordText = dialogView.findViewById(IdRes.login_password);
                builder.setTitle(StringRes.LoginConnect);
                builder.setCancelable(false)
                        .setPositiveButton(StringRes.Ok, new OVXWebViewActivity.HttpAuthLoginListener(activity, passwordText, nameText));
                builder.setNegativeButton(StringRes.Cancel, new OVXWebViewActivity.HttpAuthCancelListener(activity));
                builder.show();
                // The handler is cancelled at once, so the dialog does not hold the request open.
                handler.cancel();
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (isDebuggable(view.getContext())) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
            }

            @Override
            @Deprecated
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                // Too many redirects cancel the load.
                cancelMsg.sendToTarget();
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning false lets WebView handle every key.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true, meaning handled here, for tel:, mailto:, msteams: and intent:
                // links whose target is found. Everything else returns false so WebView loads it,
                // including intent: URLs without "#". tel: opens the dialer and mailto: a viewer;
                // if no app handles them, a toast is shown and true is still returned.
                OVXWebViewActivity.ChromeClientAdapter adapter = (OVXWebViewActivity.ChromeClientAdapter) request;

                try {
                    Intent intent;
                    if (url.startsWith("tel:")) {
                        intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse(url));
                        adapter.activity.startActivity(intent);
                    } else if (url.startsWith("mailto:")) {
                        intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        adapter.activity.startActivity(intent);
                    } else {
                        if (url.startsWith("intent:")) {
                            try {
                                String decodedUrl = Uri.decode(url);
                                String urlRegex = "intent://(.*?)#";
                                // Create a Pattern object
                                Pattern r = Pattern.compile(urlRegex);
                                // Now create matcher object.
                                Matcher m = r.matcher(decodedUrl);
                                if (m.find()) {
                                    String target = m.group(1);
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + target));
                                    adapter.activity.startActivity(intent);
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (url.startsWith("msteams:")) {
                            Uri uri = Uri.parse(url);
                            Intent teamsIntent = new Intent(Intent.ACTION_VIEW, uri);

                            // The msteams: link counts as handled even when no app can open it.
                            try {
                                adapter.activity.startActivity(teamsIntent);
                            } catch (ActivityNotFoundException e) {
                                // no app handles the link; it is still consumed
                            }
                            return true;
                        }
                        return false;
                    }
                } catch (ActivityNotFoundException e) {
                    // Only tel: and mailto: reach here, since the other startActivity calls have
                    // their own catch.
                    if (url.startsWith("tel:")) {
                        Toast.makeText(adapter.activity.getApplicationContext(), StringRes.PHONE_CALL_UNAVAILABLE, Toast.LENGTH_LONG).show();
                    } else if (url.startsWith("mailto:")) {
                        Toast.makeText(adapter.activity.getApplicationContext(), StringRes.EMAIL_UNAVAILABLE, Toast.LENGTH_LONG).show();
                    }

                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    /**
     * Picks the user agent by mode: OVX uses Util.buildUserAgent, and HTTPOVX normalizes the
     * default agent, read from a throwaway WebView if getDefaultUserAgent throws. Any other mode
     * passes null, which WebView treats as its default agent.
     */
    public WebViewController(Context context, Activity activity, OVXWebViewActivity.ConnectionProtocol mode) {
        this.context = context;
        this.activity = activity;
        webView = new WebView(this.context);
        String userAgent;
        if (mode == OVXWebViewActivity.ConnectionProtocol.OVX) {
            userAgent = Util.buildUserAgent(this.context);
        } else if (mode == OVXWebViewActivity.ConnectionProtocol.HTTPOVX) {
            String defaultUserAgent;
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(this.context);
            } catch (Exception e) {
                defaultUserAgent = new WebView(this.context).getSettings().getUserAgentString();
            }
            userAgent = Util.normalizeUserAgent(defaultUserAgent);
        } else {
            userAgent = null;
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        // App cache files go in the app's cache directory with no size limit.
        String cachePath = this.activity.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUserAgentString(userAgent);
        boolean mainLaunchActive;

        // The activity must be an OVXWebViewActivity, or this cast throws ClassCastException.
        OVXWebViewActivity ovxActivity = (OVXWebViewActivity) this.activity;
        mainLaunchActive = ovxActivity.isMainLaunchActive();
        boolean useNetwork;
        // Network availability is checked only for a main launch; every other case goes cache
        // first.
        if (mainLaunchActive) {
            useNetwork = Util.isNetworkAvailable(this.context);
        } else {
            useNetwork = false;
        }

        if (useNetwork) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollContainer(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Remote debugging is switched on process-wide for debuggable builds, and nothing here
        // turns it off.
        if (isDebuggable(this.context)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new ChromeClient(this));
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9898 is the file chooser request. Anything else delivers null.
        if (requestCode == 9898) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A file: URI is used as is. For any other result a persistable read grant on
                // getData is attempted, and a failure is logged and ignored.
                boolean isFileScheme = data.getData() != null && data.getData().getScheme().equals("file");

                Uri[] results;
                if (isFileScheme) {
                    results = new Uri[]{data.getData()};
                } else {
                    try {
                        webView.getContext().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clip data wins over getData, so three picked files give three URIs in pick
                    // order.
                    if (data.getClipData() != null) {
                        results = new Uri[data.getClipData().getItemCount()];

                        for (int i = 0; i < data.getClipData().getItemCount(); ++i) {
                            results[i] = data.getClipData().getItemAt(i).getUri();
                        }
                    } else {
                        results = new Uri[]{data.getData()};
                    }
                }

                // Before the WebView callback gets all the results, the page also gets the first
                // URI through a JsCallbackRunnable with "Android.FileChosen" and {"Url": ...}, run
                // on the handler activity's UI thread.
                if (fileChooserHandler != null) {
                    String chosenUrl = results[0].toString();
                    FileChooserHandler handler = (FileChooserHandler) fileChooserHandler;
                    JSONObject payload = new JSONObject();

                    try {
                        payload.put("Url", chosenUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OVXWebViewActivity targetActivity = handler.activity;
                    String json = payload.toString();
                    targetActivity.runOnUiThread(new JsCallbackRunnable(targetActivity, json, "Android.FileChosen"));
                }

                deliverFileChooserResult(results);
            } else {
                // A cancel, or a result with no data, sends null so the page's chooser finishes.
                deliverFileChooserResult(null);
            }
        }

    }

    /**
     * True for a debuggable build: SSL errors are then let through and the web view can be
     * inspected.
     */
    private static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void setActive(boolean active) {
        // true maps to onResume and false to onPause, with the same timer and cookie side effects.
        if (active) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    @Override
    public View getWebView() {
        // Returns the raw view, for layout and visibility changes made outside this class.
        return this.webView;
    }

    @Override
    public void loadPage(String url) {
        this.webView.loadUrl(url);
    }
}
