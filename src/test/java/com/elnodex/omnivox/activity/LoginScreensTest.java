/*
 * Launches the pre-login, choice and login screens with their intents, touches their controls, and
 * checks which screen each one starts, with which extras and with which posted form body. A static
 * setup runs one local HTTP server and reroutes https for the push-token host onto it, so the
 * token-clear request can be read from clearTokenBodies. goOffline removes the active network to
 * drive the no-connection toasts.
 */
package com.elnodex.omnivox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import app.resources.IdRes;
import app.resources.StringRes;

import com.android.volley.Request;
import com.elnodex.omnivox.util.DialogDatePicker;
import com.elnodex.omnivox.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Pre-login, the student/employee choice and both login forms, each started as
 * Android starts it and driven by touches as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Each entry is the request path, a space, then the body; the capacity is 4, and add throws if
     * a fifth request arrives before any is taken.
     */
    static final BlockingQueue<String> clearTokenBodies = new ArrayBlockingQueue<String>(4);
    static int serverPort;

    static {
        // The push-token server's host is pointed at a local server: https to it opens plain
        // http on this machine instead.
        try {
            // Port 0 lets the system pick a free port, which is read back into serverPort.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                clearTokenBodies.add(exchange.getRequestURI().getPath() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Status 200 with length -1 sends no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            serverPort = server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Returning null for other protocols keeps the default handlers. The JVM accepts a factory
        // only once, and a second call throws an Error.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Any other https host fails at once, so no test reaches the network.
                if (!url.getHost().equals("api.portal.example")) {
                    throw new IOException("no network");
                }
                // getFile keeps the path and the query, so the local server sees the same path the
                // app asked for.
                return new URL("http", "127.0.0.1", serverPort, url.getFile()).openConnection();
            }
        });
    }

    static void touch(View view) {
        // Only a DOWN event is sent, and the screens tested here act on it without an UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static String startedClass(Activity activity) {
        // Consumes the next started intent, so repeated calls walk through the starts in order and
        // return null once none are left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the screens' connectivity check reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void preLoginNextDirectLoginBackAndTokenClear() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The registration id stored under this preference file and key is what the token-clear
        // request sends.
        app.getSharedPreferences(OVXWebViewActivity.class.getName(), 0).edit().putString("GCM_REG_ID_STORE_3", "reg-42").commit();
        Intent direct = new Intent(app, PreLoginActivity.class).putExtra("SHOW_DIRECT_LOGIN_EXTRA", 2).putExtra("IDENTIFIANT_EXTRA", "jdoe");
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class, direct).setup().get();

        // The direct-login extra makes the screen forward at creation, copying both extras.
        Intent forwarded = shadowOf(preLogin).getNextStartedActivity();
        assertEquals(StudentEmployeeActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(2, forwarded.getIntExtra("SHOW_DIRECT_LOGIN_EXTRA", 0));
        assertEquals("jdoe", forwarded.getStringExtra("IDENTIFIANT_EXTRA"));

        touch(preLogin.nextButton);
        assertEquals(StudentEmployeeActivity.class.getName(), startedClass(preLogin));

        // Back is handled without finishing the pre-login screen.
        preLogin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(preLogin.isFinishing());

        // poll waits up to 20 s for the server thread and returns null if the request never came;
        // the body is form-encoded with a trailing ampersand.
        assertEquals("/intr/Module/Identification/Login/Mobile/ClearTokenNotification.ashx Token=reg-42&",
                clearTokenBodies.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void studentEmployeeChoice() {
        StudentEmployeeActivity choice = Robolectric.buildActivity(StudentEmployeeActivity.class).setup().get();
        touch(choice.btnStudent);
        // The UP that follows the DOWN must not start a second login screen, as the null check
        // below shows.
        choice.btnStudent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(LoginActivity.class.getName(), startedClass(choice));
        // One tap (down, then up) opens one login screen.
        assertNull(startedClass(choice));

        touch(choice.btnEmployee);
        Intent employee = shadowOf(choice).getNextStartedActivity();
        assertEquals(OVXWebViewActivity.class.getName(), employee.getComponent().getClassName());
        // The employee choice opens a login page in the web view, with the app language as its L
        // parameter.
        assertTrue(employee.getStringExtra("URL_EXTRA").endsWith("IdentificationEmploye.aspx?L=" + Util.getAppLanguageCode()));

        touch(choice.btnBack);
        assertEquals(PreLoginActivity.class.getName(), startedClass(choice));

        // Offline, the employee button starts nothing and shows the no-internet toast instead.
        goOffline();
        touch(choice.btnEmployee);
        assertNull(startedClass(choice));
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.NoInternetLogin), ShadowToast.getTextOfLatestToast());

        // Value 1 forwards straight to the student login, carrying the identifier along.
        Intent direct = new Intent().putExtra("SHOW_DIRECT_LOGIN_EXTRA", 1).putExtra("IDENTIFIANT_EXTRA", "jdoe");
        choice = Robolectric.buildActivity(StudentEmployeeActivity.class, direct).setup().get();
        Intent login = shadowOf(choice).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("jdoe", login.getStringExtra("IDENTIFIANT_EXTRA"));
    }

    @Test
    public void studentLoginPostsNameAndDate() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.username.setText("jdoe");
        // A name alone leaves Next disabled; a date is also required.
        assertFalse(login.nextButton.isEnabled());
        assertEquals(View.VISIBLE, login.clearUsernameButton.getVisibility());

        touch(login.date);
        // Touching the date field shows a dialog fragment, which is only added once the main
        // looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogDatePicker dialog = (DialogDatePicker) login.getFragmentManager().findFragmentByTag("DialogDatePicker");
        // DatePicker months count from 0, so month 8 appears as 09 in the body's d field.
        dialog.datePicker.updateDate(2004, 8, 7);
        dialog.getDialog().findViewById(IdRes.dlgDatePickerBtnDone).performClick();
        assertTrue(login.nextButton.isEnabled());

        touch(login.nextButton);
        Intent post = shadowOf(login).getNextStartedActivity();
        assertEquals(OVXWebViewActivity.class.getName(), post.getComponent().getClassName());
        // The body is built as form fields: user type 1, the name, the date as year, month and day
        // digits, then the language.
        assertTrue(post.getStringExtra("URL_POST_EXTRA").startsWith("TypeUtilisateur=1&n=jdoe&d=20040907&L="));

        // The web view posts the body to the login URL.
        OVXWebViewActivity web = Robolectric.buildActivity(OVXWebViewActivity.class, post).setup().get();
        // Built with the post extras, the web view starts no further screen.
        assertNull(shadowOf(web).getNextStartedActivity());

        login.clearDateButton.performClick();
        assertFalse(login.nextButton.isEnabled());
        goOffline();
        // Any non-empty date text enables Next again; offline, touching it starts nothing and
        // shows the toast.
        login.date.setText("x");
        touch(login.nextButton);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(StringRes.NoInternetLogin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void employeeLoginDoneSubmits() {
        EmployeeLoginActivity login = Robolectric.buildActivity(EmployeeLoginActivity.class).setup().get();
        login.username.setText("j doe");
        login.password.setText("p&w");
        assertTrue(login.nextButton.isEnabled());
        // IME Done on the password field submits the same way as Next.
        login.password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent post = shadowOf(login).getNextStartedActivity();
        assertEquals(OVXWebViewActivity.class.getName(), post.getComponent().getClassName());
        // The values are form-encoded: the space becomes + and & becomes %26, so neither can split
        // the body.
        assertTrue(post.getStringExtra("URL_POST_EXTRA").startsWith("TypeUtilisateur=2&n=j+doe&p=p%26w&L="));
    }
}
