/*
 * Drives the app's push-message path under Robolectric. deliver packs key/value pairs into a
 * Bundle, starts the messaging service with it as intent extras and idles the main looper, and
 * posted reads the newest notification from the shadow NotificationManager. The tests check a
 * posted notification's channel, texts and icons, and follow the emergency payload through the
 * proxy activity into the popup page. They also follow a received or tapped message into the web
 * view's JavaScript callbacks, and exercise the token command and the stored device id served over
 * a Binder. webView stores PAGE as the default page before building the activity, so tests needing
 * the page call it first.
 */
package com.elnodex.omnivox.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.webkit.WebView;

import app.camera.CameraController;
import app.resources.IdRes;

import com.elnodex.omnivox.MainActivity;
import com.elnodex.omnivox.R;
import com.elnodex.omnivox.activity.EmergencyMessageActivity;
import com.elnodex.omnivox.activity.EmergencyMessageProxyActivity;
import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.PageCommandsTest;
import com.elnodex.omnivox.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.Trace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * Push messages as Firebase delivers them to OmnivoxMessagingService, the emergency popup, the
 * page's message callbacks, Notification.GetToken and the OpenUDID id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessagesTest {
    static final String PAGE = "https://portal.schoolportal.example/Mobl/Accueil.aspx";
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Firebase's delivery: the message bundle as the started service's extras. */
    void deliver(String... pairs) {
        Bundle bundle = new Bundle();
        // pairs alternates key and value, so an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException; every value is put as a String.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // create runs before startCommand, with flags 0 and start id 1, so the service is set up
        // before it handles the message.
        Robolectric.buildService(OmnivoxMessagingService.class, new Intent().putExtras(bundle)).create().startCommand(0, 1);
        // Idling runs any work the service posted to the main looper, so its effects exist before
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    Notification posted() {
        Notification[] all = shadowOf(notifications).getAllNotifications().toArray(new Notification[0]);
        // Takes the last element of the shadow's list; with nothing posted the index is -1 and
        // this throws.
        return all[all.length - 1];
    }

    OVXWebViewActivity webView(Intent intent) {
        Util.setDefaultPage(app, PAGE);
        return Robolectric.buildActivity(OVXWebViewActivity.class, intent).setup().get();
    }

    ShadowWebView page(OVXWebViewActivity activity) {
        // The activity's webView field wraps the platform WebView; casting it lets ShadowWebView
        // report loaded URLs and evaluated scripts.
        return shadowOf((WebView) activity.webView.getWebView());
    }

    void assertIcon(int drawable, Icon icon) {
        // Compares pixels with sameAs, since the large icon is a bitmap Icon with no resource id
        // to compare.
        assertTrue(BitmapFactory.decodeResource(app.getResources(), drawable).sameAs(icon.getBitmap()));
    }

    @Test
    public void notificationPayloadPostsOnAppChannel() {
        // The channel is checked after building the web-view activity and before any message
        // arrives, so it must already exist by then.
        webView(new Intent());
        assertEquals(app.getString(R.string.default_notification_channel_name),
                notifications.getNotificationChannel("default").getName());
        // Keys under gcm.notification make this a notification payload rather than plain data.
        deliver("gcm.notification.title", "Omnivox", "gcm.notification.body", "New grade", "google.message_id", "m-1");
        Notification notification = posted();
        assertEquals("default", notification.getChannelId());
        assertEquals("Omnivox", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New grade", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification_white, notification.getSmallIcon().getResId());
        // A notification payload gets the white small icon and no large icon, unlike the data
        // payload below, which carries a type icon.
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void dataPayloadPostsWithTypeIcon() {
        // Plain title and body keys form a data payload; mn picks the large icon, here the
        // document one.
        deliver("title", "Omnivox", "body", "Document ready", "mn", "DOC");
        Notification notification = posted();
        assertEquals("default", notification.getChannelId());
        assertEquals("Omnivox", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Document ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification_white, notification.getSmallIcon().getResId());
        assertIcon(R.drawable.ic_notification_doc, notification.getLargeIcon());
    }

    @Test
    public void emergencyMessageOpensPopupPage() throws Exception {
        // The query and fragment of this default page must not reach the popup URL; only its
        // scheme and host are kept.
        Util.setDefaultPage(app, PAGE + "?lang=FRA#top");
        Util.putThemeEntry(app, "NavigationBarColor", "123456");
        Util.putThemeEntry(app, "StatusBarColor", "654321");
        // urgence holds a JSON object whose fields become the popup URL's query, giving
        // id=7&lang=ANG in place of lang=FRA.
        deliver("urgence", "{\"id\":7,\"lang\":\"ANG\"}", "title", "Alert", "body", "Lockdown");
        assertIcon(R.drawable.ic_notification_urg, posted().getLargeIcon());

        Intent message = shadowOf(app).getNextStartedActivity(); // the last one started, on top
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyMessageProxyActivity.class.getName(), proxy.getComponent().getClassName());
        assertEquals(EmergencyMessageActivity.class.getName(), message.getComponent().getClassName());
        // The proxy finishes as soon as it is set up, leaving only the message activity.
        assertTrue(Robolectric.buildActivity(EmergencyMessageProxyActivity.class, proxy).setup().get().isFinishing());

        EmergencyMessageActivity popup = Robolectric.buildActivity(EmergencyMessageActivity.class, message).setup().get();
        WebView view = popup.findViewById(IdRes.messageView);
        Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
        assertEquals("https://portal.schoolportal.example" + app.getString(R.string.emergency_message_relative_url),
                url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("id=7&lang=ANG", url.getQuery());
        // Theme entries are hex RGB without alpha, and the popup applies them fully opaque: 123456
        // becomes 0xFF123456.
        assertEquals(0xFF123456, ((ColorDrawable) popup.findViewById(IdRes.toolbar).getBackground()).getColor());
        assertEquals(0xFF654321, popup.getWindow().getStatusBarColor());

        Trace trace = popup.performanceTrace;
        // The trace keeps running at 60% progress and stops only when progress reaches 100.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertFalse(trace.isStopped());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertTrue(trace.isStopped());
        // Losing window focus closes the popup.
        popup.onWindowFocusChanged(false);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void rebroadcastReachesOpenPage() throws Exception {
        OVXWebViewActivity activity = webView(new Intent());
        // With the page open, a received message is handed to it as a MessageReceived callback
        // whose argument is the message as JSON.
        deliver("title", "Omnivox", "body", "New message", "mn", "MIO");
        String script = page(activity).getLastEvaluatedJavascript();
        String prefix = "Ovx.ExecuteCallback('Notification.MessageReceived', ";
        assertTrue(script, script.startsWith(prefix));
        // Drops the prefix and the closing parenthesis to parse the JSON argument.
        assertEquals("MIO", new JSONObject(script.substring(prefix.length(), script.length() - 1)).getString("mn"));
    }

    /** The tapped notification's extras (with putMessageExtras' fallbacks) reach the page once it has loaded. */
    @Test
    public void openedNotificationReachesPageAfterLoad() throws Exception {
        // message_id comes without the google. prefix yet the page sees google.message_id, and the
        // sent time is given as a string.
        deliver("gcm.notification.title", "Omnivox", "gcm.notification.body", "Hello", "mn", "NOTE",
                "message_id", "m-2", "google.sent_time", "1700000000000", "from", "/topics/all", "collapse_key", "ck");
        // getSavedIntent yields the intent inside the notification's PendingIntent, that is, what
        // a tap would launch.
        Intent tapped = shadowOf(posted().contentIntent).getSavedIntent();
        Activity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        // The web-view activity is built from the intent that the main activity started for the
        // tap.
        OVXWebViewActivity activity = webView(shadowOf(main).getNextStartedActivity());
        WebView view = (WebView) activity.webView.getWebView();
        // Evaluating an empty script sets the last-evaluated script to "", so the next assertion
        // can show nothing was sent on page start.
        view.evaluateJavascript("", null);
        page(activity).getWebViewClient().onPageStarted(view, PAGE, null);
        assertEquals("", page(activity).getLastEvaluatedJavascript());
        // The opened message is delivered when the page finishes loading, not when it starts.
        page(activity).getWebViewClient().onPageFinished(view, PAGE);

        String script = page(activity).getLastEvaluatedJavascript();
        String prefix = "Ovx.ExecuteCallback('Notification.MessageOpened', ";
        assertTrue(script, script.startsWith(prefix));
        JSONObject message = new JSONObject(script.substring(prefix.length(), script.length() - 1));
        assertEquals("NOTE", message.getString("mn"));
        assertEquals("m-2", message.getString("google.message_id"));
        // The sent time delivered as the string 1700000000000 comes back as a JSON number.
        assertEquals(1700000000000L, message.getLong("google.sent_time"));
        assertEquals("/topics/all", message.getString("from"));
        assertEquals("ck", message.getString("collapse_key"));
    }

    @Test
    public void getTokenStoredAndAnswered() throws Exception {
        OVXWebViewActivity activity = webView(new Intent());
        ((WebView) activity.webView.getWebView()).loadUrl(PAGE);
        // The Callback field names the function that receives the answer.
        PageCommandsTest.send(activity, "Notification.GetToken", "{Callback:'Ovx.TokenReady'}");
        String token = FirebaseInstanceId.getInstance().getToken();
        PageCommandsTest.awaitScript(activity, "Ovx.ExecuteCallback('Ovx.TokenReady', {\"Token\":\"" + token + "\"})");
        // The token is also kept in the preferences file named after OVXWebViewActivity, under
        // GCM_REG_ID_STORE_3.
        assertEquals(token, activity.getSharedPreferences(OVXWebViewActivity.class.getName(), Context.MODE_PRIVATE)
                .getString("GCM_REG_ID_STORE_3", null));
    }

    @Test
    public void openUdidServedAndSentInUserAgent() throws Exception {
        // Clearing the static cache forces the id to be loaded again instead of reusing one from
        // an earlier test in the same process.
        CameraController.deviceIdLoaded = false;
        CameraController.deviceId = null;
        OVXWebViewActivity activity = webView(new Intent());
        String id = app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        // The id appears in the user agent as IdAppareil=, framed by spaces and preceded by
        // AppVer=1.0.
        assertTrue(((WebView) activity.webView.getWebView()).getSettings().getUserAgentString().contains(" AppVer=1.0 IdAppareil=" + id + " "));
        // A second activity must reuse the stored id rather than create a new one.
        webView(new Intent());
        assertEquals(id, app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));

        IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(42);
        // Transaction 1 echoes the first int and then returns the id as a string; data is rewound
        // so the service reads from its start.
        data.setDataPosition(0);
        assertTrue(binder.transact(1, data, reply, 0));
        // Writing left the reply's position at its end, so it is rewound before reading.
        reply.setDataPosition(0);
        assertEquals(42, reply.readInt());
        assertEquals(id, reply.readString());
    }
}
