/*
 * Hosts the web page that drives the app and carries out the native commands the page asks for.
 * onCreate builds the WebBridge controller and wires its client, handlers and JsBridge object,
 * registers the push-message receiver and binds billing, then restores saved state or picks a
 * start page. executeCommand runs page commands and answers through sendToWebView, which holds
 * answers in pendingCommands while the main view is hidden, or through sendCallbackResult.
 * Downloads share downloadId, downloadDialog and downloadReceiver among enqueueDownload, the
 * receiver and onDownloadComplete. Activity results are routed by request code. Subclasses must
 * set isMainLaunch and webViewMode before super.onCreate runs.
 */
package com.elnodex.omnivox.activity;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.DocumentCancelListener;
import app.callbacks.DownloadHandler;
import app.callbacks.ExecuteCallbackRunnable;
import app.callbacks.FileChooserHandler;
import app.callbacks.FingerprintResultListener;
import app.callbacks.PageLoadClient;
import app.callbacks.WebBridge;
import app.callbacks.WebViewController;
import app.camera.CameraController;
import app.camera.ErrorReporter;
import app.camera.StringPair;
import app.fingerprint.FingerprintScanner;
import app.fingerprint.FrameworkFingerprint;
import app.fingerprint.SamsungFingerprint;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.StringRes;

import com.android.vending.billing.IInAppBillingService;
import com.elnodex.omnivox.fingerprint.DialogFingerprint;
import com.elnodex.omnivox.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's web view screen. The page talks to it through the bridge object "JsBridge"
 * (WebViewController.JsBridge.ExecuteCommand), and it answers through Ovx.ExecuteCallback scripts.
 */
public class OVXWebViewActivity extends AppCompatActivity implements WebBridge.BridgeCallback {

    /**
     * Passed to the WebViewController constructor. In onCreate, only OVX also hands the web view's
     * user agent string to ErrorReporter.
     */
    public enum ConnectionProtocol {
        OVX, HTTPOVX, HTTP
    }

    /**
     * The WebViewClient's view of this screen.
     */
    public static class ChromeClientAdapter extends WebBridge.BridgeRequest {
        public final OVXWebViewActivity activity;

        public ChromeClientAdapter(OVXWebViewActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Reads the current URL on the UI thread for the bridge thread, which waits on this object.
     */
    public class UrlFetcher implements Runnable {
        /**
         * Starts as the value given to the constructor and holds the current URL once run has
         * finished. A reader should check it only while holding this object's lock, after being
         * notified.
         */
        public String url;

        public UrlFetcher(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // Setting url and calling notify under the same lock means a thread waiting on this
            // object sees the new value when it wakes. Calling notify without holding the lock
            // would throw IllegalMonitorStateException.
            synchronized (this) {
                url = webView.getCurrentUrl();
                notify();
            }
        }
    }

    /**
     * OK on the HTTP authentication dialog.
     */
    public static class HttpAuthLoginListener implements DialogInterface.OnClickListener {
        public final OVXWebViewActivity activity;
        public final EditText passwordInput;
        public final EditText nameInput;

        public HttpAuthLoginListener(OVXWebViewActivity activity, EditText passwordInput, EditText nameInput) {
            this.activity = activity;
            this.passwordInput = passwordInput;
            this.nameInput = nameInput;
        }

        /**
         * Both inputs are copied into the activity before the page is loaded again. Empty fields
         * give empty strings, never null.
         */
        public void onClick(DialogInterface dialog, int which) {
            this.activity.httpAuthPassword = this.passwordInput.getText().toString();
            this.activity.httpAuthUser = this.nameInput.getText().toString();
            // Both fields are set before loadPage, so they are already in place when the reload of
            // the URL that asked for authentication starts.
            this.activity.webView.loadPage(this.activity.httpAuthUrl);
        }
    }

    /**
     * Cancel on the HTTP authentication dialog.
     */
    public static class HttpAuthCancelListener implements DialogInterface.OnClickListener {
        public final OVXWebViewActivity activity;

        public HttpAuthCancelListener(OVXWebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Clears the stored user name and password so a cancelled prompt leaves neither behind.
         */
        public void onClick(DialogInterface dialog, int which) {
            this.activity.httpAuthPassword = null;
            this.activity.httpAuthUser = null;
            // cancel also dismisses the dialog. No reload happens, so the page stays where the
            // authentication was requested.
            dialog.cancel();
        }
    }

    /**
     * Request code for CommunicationErrorActivity. onActivityResult reads the user's choice only
     * under this code and only with a non-null result intent.
     */
    public static final int COMMUNICATION_ERROR_REQUEST = 9999;
    /**
     * Request code for CameraActivity; its result becomes the answer to the stored
     * pictureCallback. Request codes other than these two go to the web view controller.
     */
    public static final int CAMERA_REQUEST = 9797;
    /**
     * Keystore alias shared by createBiometricKey and signData, so both address the same key pair.
     */
    public static final String BIOMETRIC_KEY_ALIAS = "com.elnodex.omnivox.biometric-signing-key";
    /**
     * Broadcast action that messageReceiver listens for. Each broadcast's extras are forwarded to
     * the page as Notification.MessageReceived.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.elnodex.omnivox.MESSAGE_RECEIVED";

    // Set by subclasses before super.onCreate.
    public boolean isMainLaunch = true;
    public boolean isSessionActive = true;
    public boolean useXWalk = false;
    public ConnectionProtocol webViewMode = ConnectionProtocol.OVX;
    /**
     * Read in onCreate from the intent extra KEEP_ACTIVITY_ON_CLOSE_EXTRA, and false when the
     * extra is absent. Display.OpenUrl sets that extra for the screens it starts.
     */
    public boolean keepActivityOnClose;

    /**
     * Created in onCreate. Every method that touches it assumes onCreate has already run.
     */
    public WebBridge webView;
    /**
     * Pairs of callback name and value waiting for the page. A copy-on-write list lets other
     * threads add entries while it is being walked, because iteration works on a snapshot.
     */
    public final List<StringPair> pendingCommands = new CopyOnWriteArrayList<StringPair>();
    /**
     * Sent along with error 0002 when the user chooses to report a communication error.
     */
    public String lastStartedUrl;
    /**
     * Set by viewDocument and shown as the progress dialog's message while the document downloads.
     */
    public String documentTitle;

    // HTTP authentication: the user name, the password, the URL to reload and the automatic tries.
    public String httpAuthUser;
    public String httpAuthPassword;
    public String httpAuthUrl;
    public int httpAuthAttempts;

    public DownloadManager downloadManager;
    /**
     * -1 means no download is being tracked. enqueueDownload sets the id and onDownloadComplete
     * puts -1 back.
     */
    public long downloadId = -1;
    public ProgressDialog downloadDialog;
    /**
     * Created and registered on the first download only, then reused. onDestroy unregisters it
     * only when it exists.
     */
    public BroadcastReceiver downloadReceiver;
    public BroadcastReceiver messageReceiver;

    public IInAppBillingService billingService;
    public InAppServiceConnection billingConnection;
    /**
     * Callback name from the last Display.TakePicture. A newer request replaces it, so only the
     * latest request gets the photo.
     */
    public String pictureCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepActivityOnClose = getIntent().getBooleanExtra("KEEP_ACTIVITY_ON_CLOSE_EXTRA", false);
        // The content view must be set before any findViewById below, or those lookups find
        // nothing.
        setContentView(LayoutResources.main);
        createNotificationChannel();
        // Runs before the web view exists, so CameraController.deviceId is already set before the
        // page can send any command.
        loadDeviceId();

        Toolbar toolbar = findViewById(IdRes.toolbar);
        // Only secondary screens use the toolbar as the action bar. Its built-in title is turned
        // off because setProgressVisible writes the page title into toolbar_title instead.
        if (!isMainLaunch) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The alternative back label behaves like the system back key, through onBackPressed.
        findViewById(IdRes.alt_navbar_back_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Applies any stored colors before the web view is added.
        applyTheme();

        // The activity serves as both context and bridge callback. webViewMode must already hold
        // the subclass's choice at this point.
        webView = new WebViewController(this, this, webViewMode);
        FrameLayout layout = findViewById(IdRes.layout_webview);
        // Index 0 places the web view first among layout_webview's children, so any later children
        // are drawn above it.
        layout.addView(webView.getWebView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new ChromeClientAdapter(this));
        webView.setDownloadHandler(new DownloadHandler(this));
        webView.setFileChooserHandler(new FileChooserHandler(this));
        // Exposes the bridge object that page scripts reach under the name JsBridge.
        webView.addJavascriptInterface(webView.createJsBridge(this), "JsBridge");
        if (webViewMode == ConnectionProtocol.OVX) {
            // Only OVX mode gives ErrorReporter the web view's own user agent string.
            // App.SetUserAgentCode later replaces it with the built one.
            ErrorReporter.instance.setUserAgent(((WebView) webView.getWebView()).getSettings().getUserAgentString());
        }

        // Each matching broadcast's extras become one JSON object for the page. sendToWebView
        // holds it if the main view is hidden.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendToWebView("Notification.MessageReceived", extrasToJson(intent.getExtras()));
            }
        };
        IntentFilter filter = new IntentFilter(MESSAGE_RECEIVED_ACTION);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it. Older versions use the call without a flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
        // Binds the billing service of package com.android.vending. BIND_AUTO_CREATE starts the
        // service if needed, and onDestroy unbinds the same connection.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        billingConnection = new InAppServiceConnection(this);
        bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

        // A saved state means the system recreated the screen, so the controller restores its page
        // instead of loading a start page again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            loadStartPage(getIntent());
        }
    }

    /**
     * Loads, in order of preference: an explicit URL (posted when a body is given), a trusted link
     * that opened the app, the stored default page, and otherwise the pre-login screen above this
     * one.
     */
    public void loadStartPage(Intent intent) {
        // An explicit URL wins over everything else and ends the method, so a notification id or a
        // link in the same intent is ignored.
        String url = intent.getStringExtra("URL_EXTRA");
        if (url != null) {
            String post = intent.getStringExtra("URL_POST_EXTRA");
            if (post != null) {
                // With a body, the URL is sent as a POST of its UTF-8 bytes; without one, it is a
                // plain load.
                webView.postUrl(url, post.getBytes(StandardCharsets.UTF_8));
            } else {
                webView.loadPage(url);
            }
            return;
        }
        // An intent carrying google.message_id came from a tapped push notification. Its extras
        // are queued as Notification.MessageOpened rather than sent, and the start page is still
        // chosen below.
        if (intent.hasExtra("google.message_id")) {
            pendingCommands.add(new StringPair("Notification.MessageOpened", extrasToJson(intent.getExtras())));
        }
        if (intent.getBooleanExtra("OPENED_FROM_URL_PROTOCOL_EXTRA", false) && intent.getData() != null) {
            // The link's own scheme is swapped for https while the host, path and query stay, so
            // only an https form of the link is ever loaded.
            String link = intent.getData().buildUpon().scheme("https").build().toString();
            try {
                // An untrusted host is not loaded and falls through to the default page. A
                // malformed link is logged under 0003 and falls through the same way.
                if (Util.isTrustedHost(new URL(link))) {
                    webView.loadPage(link);
                    return;
                }
            } catch (MalformedURLException e) {
                logError("0003", "Lien invalide", e);
            }
        }
        // With no stored default page, a main launch opens PreLoginActivity, and any other screen
        // is left without a page.
        String defaultPage = Util.getDefaultPage(this);
        if (defaultPage != null) {
            webView.loadPage(defaultPage);
        } else if (isMainLaunch) {
            startActivity(new Intent(getApplicationContext(), PreLoginActivity.class));
        }
    }

    /**
     * On Android 8 and later, where notifications need a channel, registers the channel with id
     * default under its localized name. Older versions have no channels, so nothing is done there.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("default",
                    getString(StringRes.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Loads the OpenUDID id that OpenUDID_service serves, creating and storing it the first time.
     */
    public void loadDeviceId() {
        SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = preferences.getString("openudid", null);
        if (id == null) {
            // 64 random bits printed in base 16 give at most 16 hex digits. Leading zeros are
            // dropped, so any value below 2^60 prints as 15 digits or fewer.
            id = new BigInteger(64, new SecureRandom()).toString(16);
            // commit writes synchronously, so the id is stored before it is used and the next
            // launch reads the same one.
            preferences.edit().putString("openudid", id).commit();
        }
        // The id and the loaded flag are both set on CameraController, for code that reads the
        // device id there.
        CameraController.deviceId = id;
        CameraController.deviceIdLoaded = true;
    }

    public boolean isMainLaunchActive() {
        return isMainLaunch;
    }

    public void setProgressVisible(boolean visible) {
        findViewById(IdRes.progressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
        // When loading ends on a secondary screen, the toolbar title takes the page's title. The
        // main launch has no visible toolbar, so it is skipped.
        if (!visible && !isMainLaunch) {
            ((TextView) findViewById(IdRes.toolbar_title)).setText(((WebView) webView.getWebView()).getTitle());
        }
    }

    /**
     * Colours are stored as RRGGBB without '#'.
     */
    public void applyTheme() {
        String navBarColor = Util.getThemeValue(getApplicationContext(), "NavigationBarColor");
        if (navBarColor != null) {
            // FF is prepended to make the color fully opaque. Long.parseLong is needed because
            // every FF-prefixed value exceeds Integer.MAX_VALUE, and the cast keeps the ARGB bits.
            // For 336699, 0xFF336699 is 4281558681 as a long and -13408615 as an int.
            findViewById(IdRes.toolbar).setBackgroundColor((int) Long.parseLong("FF" + navBarColor, 16));
        }
        String statusBarColor = Util.getThemeValue(getApplicationContext(), "StatusBarColor");
        if (statusBarColor != null) {
            // Same conversion as the toolbar color. A malformed stored value throws
            // NumberFormatException here.
            getWindow().setStatusBarColor((int) Long.parseLong("FF" + statusBarColor, 16));
        }
    }

    /**
     * Builds one JSON object from all bundle extras, each value passed through Util.wrapForJson.
     * Null extras give {}, and a key that can't be stored is skipped after its stack trace is
     * printed.
     */
    public static String extrasToJson(Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, Util.wrapForJson(extras.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    /**
     * Queued while the main view is hidden for a load; onPageFinished sends the queue in order.
     */
    public void sendToWebView(String callback, String value) {
        // Only the main launch queues. Secondary screens always post to the UI thread, even while
        // their view is hidden.
        if (isMainLaunch && webView.getWebView().getVisibility() != View.VISIBLE) {
            pendingCommands.add(new StringPair(callback, value));
        } else {
            // ExecuteCallbackRunnable takes the value before the callback name, the reverse of
            // this method's parameters.
            runOnUiThread(new ExecuteCallbackRunnable(this, value, callback));
        }
    }

    /**
     * Names the callback directly and never queues, unlike sendToWebView. The map becomes a JSON
     * object, and the work runs on the UI thread because commands can arrive on other threads.
     */
    public void sendCallbackResult(String name, Map map) {
        runOnUiThread(new JsCallbackRunnable(this, new JSONObject(map).toString(), name));
    }

    public void logError(String code, String message, Exception exception) {
        // ErrorReporter receives the code, the message and the full stack trace as text.
        ErrorReporter.instance.reportError(code, message, Log.getStackTraceString(exception));
    }

    /**
     * Runs one page command (see the README's table). Only Android.Device.IsTablet answers
     * directly; the others run on the thread pool and answer through callbacks.
     */
    public String executeCommand(String name, Map<String, Object> params) {
        // Callback is read only when params exist. With a null map it stays null, and any command
        // that then reads params throws NullPointerException, which the catch below logs.
        String callback = params == null ? null : Util.getValue(params, "Callback", String.class);
        try {
            switch (name) {
                case "Android.Device.IsTablet":
                    // The one command answered by return value, as the text true or false. Every
                    // other path returns null.
                    return Util.isTablet(this) ? "true" : "false";
                case "Android.Device.GetStorageInfo":
                    sendToWebView(callback, new JSONObject(Util.getStorageInfo(this)).toString());
                    break;
                case "Storage.SetItem":
                    // Key and value go to storage as the raw objects the page sent.
                    Util.putStorageEntry(this, params.get("Key"), params.get("Value"));
                    break;
                case "Storage.GetItem": {
                    JSONObject value = new JSONObject();
                    // If getStorageValue returns null, JSONObject.put drops the key and the page
                    // receives {}.
                    value.put("Value", Util.getStorageValue(this, (String) params.get("Key")));
                    sendToWebView(callback, value.toString());
                    break;
                }
                case "App.SetTheme":
                    // Only the colors the page actually sent are stored, so sending one color
                    // keeps the other's earlier value.
                    for (String key : new String[] {"NavigationBarColor", "StatusBarColor"}) {
                        if (params.get(key) != null) {
                            Util.putThemeEntry(this, key, (String) params.get(key));
                        }
                    }
                    // applyTheme changes views, so it runs on the UI thread after both values are
                    // stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyTheme();
                        }
                    });
                    break;
                case "App.SetDefaultPage":
                    Util.setDefaultPage(this, (String) params.get("Url"));
                    break;
                case "App.SetUserAgentCode":
                    Util.setUserAgentCode(this, (String) params.get("Code"));
                    // The user agent is rebuilt from the new code and given to ErrorReporter at
                    // once. The web view gets it later, on the UI thread.
                    final String userAgent = Util.buildUserAgent(this);
                    ErrorReporter.instance.setUserAgent(userAgent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setUserAgent(userAgent);
                        }
                    });
                    break;
                case "App.SetLanguage":
                    setLanguage((String) params.get("Language"));
                    break;
                case "App.ShowLogin": {
                    Intent intent = new Intent(getApplicationContext(), PreLoginActivity.class);
                    Integer loginType = Util.getValue(params, "LoginType", Integer.class);
                    // LoginType defaults to 1 when absent. An Identifiant of any type is passed on
                    // as text.
                    intent.putExtra("SHOW_DIRECT_LOGIN_EXTRA", loginType == null ? 1 : loginType);
                    if (params.get("Identifiant") != null) {
                        intent.putExtra("IDENTIFIANT_EXTRA", params.get("Identifiant").toString());
                    }
                    startActivity(intent);
                    break;
                }
                case "Display.OpenUrl": {
                    // Boolean.TRUE.equals treats a missing or non-boolean value as false, so only
                    // a real true picks ExternalWebViewActivity. The same rule applies to
                    // KeepActivityOnClose.
                    boolean external = Boolean.TRUE.equals(params.get("External"));
                    Intent intent = new Intent(getApplicationContext(),
                            external ? ExternalWebViewActivity.class : SecondaryWebViewActivity.class);
                    intent.putExtra("URL_EXTRA", (String) params.get("Url"));
                    intent.putExtra("KEEP_ACTIVITY_ON_CLOSE_EXTRA", Boolean.TRUE.equals(params.get("KeepActivityOnClose")));
                    startActivity(intent);
                    break;
                }
                case "Display.ViewDocument": {
                    final String url = (String) params.get("Url");
                    final String title = (String) params.get("Title");
                    // The progress dialog needs the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs here because the progress dialog needs the UI thread.
                            viewDocument(url, title);
                        }
                    });
                    break;
                }
                case "Display.TimePicker":
                    // Hour and Minute default to 0 and may arrive as numbers or as numeric text.
                    runOnUiThread(new TimePickerRunnable(this, callback, intParam(params, "Hour", 0), intParam(params, "Minute", 0)));
                    break;
                case "Display.TakePicture": {
                    // Stored because the answer comes back later, through onActivityResult under
                    // CAMERA_REQUEST.
                    pictureCallback = callback;
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    // Each option falls back to its default when the page omits it: portrait, back
                    // camera and no overlay.
                    intent.putExtra(CameraActivity.ORIENTATION_EXTRA, intParam(params, "Orientation", Configuration.ORIENTATION_PORTRAIT));
                    intent.putExtra(CameraActivity.CAMERA_FACING_EXTRA, intParam(params, "CameraFacing", CameraActivity.CAMERA_FACING_BACK));
                    intent.putExtra(CameraActivity.OVERLAY_EXTRA, intParam(params, "Overlay", CameraActivity.OVERLAY_NONE));
                    startActivityForResult(intent, CAMERA_REQUEST);
                    break;
                }
                case "Display.Authenticate":
                    final String description = (String) params.get("Description");
                    // The fingerprint dialog is a fragment, so it must be shown from the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            authenticate(description);
                        }
                    });
                    break;
                case "Biometry.CreateKey":
                    // Runs on the calling thread and answers through sendCallbackResult under the
                    // command's own name, not the page's Callback.
                    createBiometricKey();
                    break;
                case "Biometry.SignData":
                    signData((String) params.get("Message"), (String) params.get("Description"));
                    break;
                case "Biometry.DeleteKey": {
                    Map<String, Object> result = new HashMap<String, Object>();
                    // The answer always uses the fixed name Biometry.DeleteKey, with Success
                    // holding what Util.deleteBiometricKey returned.
                    result.put("Success", Util.deleteBiometricKey(this, false));
                    sendCallbackResult("Biometry.DeleteKey", result);
                    break;
                }
                case "InApp.GetProductDetails":
                    // run is called directly, so the query runs on the current thread instead of a
                    // new one.
                    new InAppQueryRunnable(this, params, callback).run();
                    break;
                case "Notification.GetToken": {
                    // The token is saved before answering. If it is null, JSONObject.put drops the
                    // key and the page receives {}.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    getSharedPreferences(OVXWebViewActivity.class.getName(), Context.MODE_PRIVATE).edit()
                            .putString("GCM_REG_ID_STORE_3", token).commit();
                    JSONObject value = new JSONObject();
                    value.put("Token", token);
                    sendToWebView(callback, value.toString());
                    break;
                }
                default:
                    // Unknown names are reported under 0004, and the page gets no answer.
                    ErrorReporter.instance.reportError("0004", "Commande inconnue", name);
            }
        } catch (Exception e) {
            // Any failure, including a wrong parameter type or non-numeric text, is logged under
            // 0005 with the command name, and the page gets no answer.
            logError("0005", "Erreur dans la commande " + name, e);
        }
        return null;
    }

    /**
     * Numbers are truncated by intValue (12.7 gives 12), text is parsed ("5" gives 5), and a
     * missing or other value gives the default. Non-numeric text throws NumberFormatException.
     */
    public static int intParam(Map<String, Object> params, String key, int defaultValue) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value instanceof String ? Integer.parseInt((String) value) : defaultValue;
    }

    public void setLanguage(String language) {
        Util.setDefaultLanguage(this, language);
        // A null or empty language falls back to the current default locale. Otherwise
        // Util.toLanguageCode turns the value into the code the Locale is built from.
        Locale locale = language == null || language.isEmpty() ? Locale.getDefault() : new Locale(Util.toLanguageCode(language));
        // Both the JVM default and the app's resource configuration are updated, so later string
        // lookups use the new language.
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public void authenticate(String description) {
        DialogFingerprint dialog = new DialogFingerprint();
        FingerprintResultListener listener = new FingerprintResultListener(this);
        // The framework scanner is tried first and SamsungFingerprint second. With neither
        // available, NO_SENSOR goes to the listener at once and no dialog appears.
        FingerprintScanner scanner = new FrameworkFingerprint(getApplicationContext(), dialog);
        if (!scanner.isAvailable()) {
            scanner = new SamsungFingerprint(getApplicationContext(), dialog);
            if (!scanner.isAvailable()) {
                listener.onResult(DialogFingerprint.FingerprintResult.NO_SENSOR);
                return;
            }
        }
        dialog.description = description;
        dialog.scanner = scanner;
        dialog.callback = listener;
        dialog.show(getFragmentManager(), "DialogFingerprint");
    }

    public void createBiometricKey() {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // Creates an EC key pair inside AndroidKeyStore for signing with SHA-256.
            // setUserAuthenticationRequired means the private key can sign only after the user
            // authenticates.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(BIOMETRIC_KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(true)
                    .build());
            KeyPair pair = generator.generateKeyPair();
            // The setup flag is set only after generation succeeds, so a failure leaves it
            // untouched.
            Util.setBiometricLockedKeySetupDone(this, true);
            // The page receives the public key's standard encoded form in Base64 without line
            // breaks. The private key stays inside the keystore.
            result.put("PublicKey", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
            result.put("Success", true);
        } catch (Exception e) {
            // On failure the result has Error and Exception but no Success key.
            result.put("Error", "KeyCreationFailed");
            result.put("Exception", e.toString());
        }
        sendCallbackResult("Biometry.CreateKey", result);
    }

    public void signData(String message, String description) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore is loaded with null because it needs no stream or password.
            keyStore.load(null);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign((PrivateKey) keyStore.getKey(BIOMETRIC_KEY_ALIAS, null));
            // From here on the answer is up to FingerprintSignTask. This method answers only when
            // the key can't be loaded or initialized, with Error KeyUnavailable.
            runOnUiThread(new FingerprintSignTask(this, signature, description,
                    message.getBytes(StandardCharsets.UTF_8), result, message));
        } catch (Exception e) {
            result.put("Error", "KeyUnavailable");
            result.put("Exception", e.toString());
            sendCallbackResult("Biometry.SignData", result);
        }
    }

    public void viewDocument(String url, String title) {
        documentTitle = title;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The download manager makes its own request, so the web view's cookie for the URL and the
        // app's user agent are copied onto it to keep the same session.
        request.addRequestHeader("Cookie", webView.getCookie(url));
        request.addRequestHeader("User-Agent", Util.buildUserAgent(this));
        request.setDescription(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is guessed from the URL alone, with no content disposition or MIME type.
        enqueueDownload(request, URLUtil.guessFileName(url, null, null));
    }

    public void showCommunicationError(String mode) {
        Intent intent = new Intent(getApplicationContext(), CommunicationErrorActivity.class);
        intent.putExtra(CommunicationErrorActivity.COMMUNICATION_ERROR_MODE, mode);
        // The error screen's answer comes back in onActivityResult under
        // COMMUNICATION_ERROR_REQUEST; mode selects which error it shows.
        startActivityForResult(intent, COMMUNICATION_ERROR_REQUEST);
    }

    /**
     * Downloads into the app's download folder behind a cancellable progress dialog, then opens
     * the file and tells the page.
     */
    public void enqueueDownload(DownloadManager.Request request, String fileName) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            showCommunicationError(CommunicationErrorActivity.ERROR_MODE_DOWNLOAD_MANAGER);
            return;
        }
        try {
            // Throws IllegalStateException when external storage can't be used, and that case
            // becomes the can't-write-storage error screen.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
        } catch (IllegalStateException e) {
            showCommunicationError(CommunicationErrorActivity.ERROR_MODE_CANT_WRITE_STORAGE);
            return;
        }
        // Only the newest id is kept, so when an earlier download finishes it no longer matches
        // and is ignored.
        downloadId = downloadManager.enqueue(request);
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The default -2 matches neither a real id nor the idle value -1, so a
                    // broadcast without an id is ignored.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2) == downloadId) {
                        onDownloadComplete();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (Build.VERSION.SDK_INT >= 33) {
                // Exported, because the completion broadcast comes from the system download
                // manager, outside the app.
                registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(downloadReceiver, filter);
            }
        }
        // Indeterminate and cancellable, with cancelling handled by DocumentCancelListener. The
        // dialog is kept so onDownloadComplete can dismiss it.
        downloadDialog = ProgressDialog.show(this, null, documentTitle, true, true,
                new DocumentCancelListener(this));
    }

    public void onDownloadComplete() {
        long id = downloadId;
        // Resetting to -1 first makes a repeated broadcast for the same id fail the receiver's
        // check.
        downloadId = -1;
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        // Failure is assumed until the query finds a row, so a download that no longer exists
        // counts as failed.
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            showCommunicationError(CommunicationErrorActivity.ERROR_MODE_DOWNLOAD_MANAGER);
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The file is opened through the download manager's own URI and MIME type, and the viewer
        // app is granted read permission.
        view.setDataAndType(downloadManager.getUriForDownloadedFile(id), downloadManager.getMimeTypeForDownloadedFile(id));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
            // The page is told the document opened only when a viewer started. With no app for the
            // type, the document error screen shows instead.
            runOnUiThread(new JsCallbackRunnable(this, "{State:'Opened'}", "Display.ViewDocument"));
        } catch (ActivityNotFoundException e) {
            showCommunicationError(CommunicationErrorActivity.ERROR_MODE_DOCUMENT);
        }
    }

    public static void printWebView(OVXWebViewActivity activity, WebView view) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // The job name joins the app name and the page title with a space. Print attributes are
        // left at their defaults.
        String jobName = activity.getString(StringRes.app_name) + " " + view.getTitle();
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main screen adds no items. Other screens add five, each using its string resource id
        // as both item id and title, and onOptionsItemSelected compares against those ids.
        if (isMainLaunch) {
            return super.onCreateOptionsMenu(menu);
        }
        for (int title : new int[] {StringRes.Refresh, StringRes.MenuPrint, StringRes.MenuOpenWebBrowser,
                StringRes.MenuOpenIn, StringRes.MenuCopyLink}) {
            menu.add(Menu.NONE, title, Menu.NONE, title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action uses the URL shown at the moment the item is picked.
        String url = webView.getCurrentUrl();
        int id = item.getItemId();
        if (id == StringRes.Refresh) {
            webView.reload();
        } else if (id == StringRes.MenuPrint) {
            // A fresh WebView reloads the page with PageLoadClient attached; this method itself
            // starts no print job.
            WebView printView = new WebView(this);
            printView.setWebViewClient(new PageLoadClient(this));
            printView.loadUrl(url);
        } else if (id == StringRes.MenuOpenWebBrowser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (id == StringRes.MenuOpenIn) {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), getString(StringRes.MenuOpenIn)));
        } else if (id == StringRes.MenuCopyLink) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A communication-error result without data is not handled here. It drops to the last
        // branch, which hands it to the web view controller.
        if (requestCode == COMMUNICATION_ERROR_REQUEST && data != null) {
            String action = data.getStringExtra(CommunicationErrorActivity.COMMUNICATION_ERROR_EXTRA);
            if (CommunicationErrorActivity.COMMUNICATION_ERROR_SHOW_LOGIN.equals(action)) {
                startActivity(new Intent(getApplicationContext(), PreLoginActivity.class));
            } else if (CommunicationErrorActivity.COMMUNICATION_ERROR_SHOW_DEFAULT.equals(action)) {
                webView.loadPage(Util.getDefaultPage(this));
            } else if (CommunicationErrorActivity.COMMUNICATION_ERROR_SHOW_REPORT.equals(action)) {
                // The report carries the last started URL so the failing page can be identified.
                ErrorReporter.instance.reportError("0002", "Erreur de communication signalée", "url: " + lastStartedUrl);
            } else if (CommunicationErrorActivity.COMMUNICATION_ERROR_RETRY_LASTOP.equals(action)) {
                webView.reload();
            }
        } else if (requestCode == CAMERA_REQUEST) {
            JSONObject value = new JSONObject();
            try {
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    // The camera returns a file URI. The file is read whole and sent as Base64
                    // under Image, with State Success.
                    byte[] jpeg = Files.readAllBytes(new File(uri.getPath()).toPath());
                    value.put("State", "Success");
                    value.put("Image", Base64.encodeToString(jpeg, Base64.NO_WRAP));
                } else {
                    // Any result other than OK, or a missing intent, answers State Cancelled.
                    value.put("State", "Cancelled");
                }
            } catch (Exception e) {
                // A read failure is logged under 0006 and returns before sendToWebView, so the
                // page gets no answer.
                logError("0006", "Erreur de lecture de la photo", e);
                return;
            }
            sendToWebView(pictureCallback, value.toString());
        } else {
            // Every other request code belongs to the web view controller.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Page history comes first. With none left, a secondary controller or a non-main screen
        // closes, while the main screen moves its whole task to the back so it stays alive.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (((WebViewController) webView).secondary || !isMainLaunch) {
            finish();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller's page state goes into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused and resumed together with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate and enqueueDownload registered: both receivers and the billing
        // binding, then the controller, all before the superclass call.
        unregisterReceiver(messageReceiver);
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        unbindService(billingConnection);
        webView.onDestroy();
        super.onDestroy();
    }
}
