/*
 * Checks that an error report goes by HTTP to the origin of the page being shown. A loopback
 * server on a free port records each request's method and path, user agent, cookie and body in a
 * queue. The test shows a page on that server and finishes loading it so the reporter takes its
 * origin and cookie, then sends a bridge command, which the page's host is refused. It then reads
 * the report from the queue. A second round, with no cookies, checks that a report still goes out.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.PageCommandsTest;
import com.elnodex.omnivox.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A report made while a page is shown reaches that page's origin + /Mobl/App/Omnigarder
 * as JSON, with the app's user agent and the page's cookie (here a server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @Test
    public void reportReachesPageOrigin() throws Exception {
        BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the page URL below reads it back from the
        // server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String[] {exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("User-Agent"), exchange.getRequestHeaders().getFirst("Cookie"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // Two bytes, matching the "{}" body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/Mobl/page";
            OVXWebViewActivity activity = PageCommandsTest.open(OVXWebViewActivity.class, page);
            WebView view = PageCommandsTest.view(activity);
            CookieManager.getInstance().setCookie(page, "sid=42");
            // Finishing the page is what gives the reporter the origin and cookie that this report
            // uses.
            shadowOf(view).getWebViewClient().onPageFinished(view, page);
            // The page is not on a trusted host: the bridge refuses and reports it.
            assertEquals("none", PageCommandsTest.send(activity, "Android.Device.IsTablet", "{}"));
            // Waits up to 20 seconds for the report to reach the server.
            String[] report = received.poll(20, TimeUnit.SECONDS);
            assertEquals("POST /Mobl/App/Omnigarder", report[0]);
            assertEquals(Util.buildUserAgent(activity), report[1]);
            assertEquals("sid=42", report[2]);
            JSONObject body = new JSONObject(report[3]);
            assertEquals("MOBILE_NATIF_JAVA_0001E", body.getString("CodeErreur"));
            // The description ends with the page's full URL after a CRLF line break.
            assertEquals("Erreur de JSON dans ExecuteOVXCommand\r\npath: " + page, body.getString("Description"));

            // Without a cookie the report still goes out, with the user agent.
            CookieManager.getInstance().removeAllCookies(null);
            // The page is finished again after the cookies are removed, so the reporter reads the
            // now-empty cookie and no longer has the earlier one.
            shadowOf(view).getWebViewClient().onPageFinished(view, page);
            PageCommandsTest.send(activity, "Android.Device.IsTablet", "{}");
            report = received.poll(20, TimeUnit.SECONDS);
            assertEquals(Util.buildUserAgent(activity), report[1]);
            assertNull(report[2]);
        } finally {
            server.stop(0);
        }
    }
}
