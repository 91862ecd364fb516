/*
 * Sends error reports as JSON POST requests through a Volley queue that is built on first use. One
 * shared instance holds the base URL, cookie and user agent, which callers set. reportError
 * prefixes the code, joins the message with its details, and posts them to a fixed path under
 * baseUrl. Responses and failures are ignored, and nothing is sent while baseUrl is null.
 */
package app.camera;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter {

    /**
     * Shared instance. The fields below are volatile, so values set on one thread are seen by
     * request code running on another.
     */
    public static ErrorReporter instance = new ErrorReporter();

    public volatile String baseUrl = null;
    public volatile String cookie = null;
    public volatile String userAgent = null;
    public volatile RequestQueue requestQueue = null;

    public final void postRequest(String url, JSONObject params) {
        // Double-checked creation: the volatile read avoids locking once the queue exists, and the
        // class lock ensures that only one queue is built and started.
        if (requestQueue == null) {
            synchronized (ErrorReporter.class) {
                if (requestQueue == null) {
                    RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                    queue.start();
                    requestQueue = queue;
                }
            }
        }
        // The queue is created even when no base URL is set; only the send is skipped.
        if (baseUrl == null) {
            return;
        }

        // Read once, so the headers use the cookie current when the request was built.
        final String cookie = this.cookie;

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.POST, baseUrl + url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> customHeaders = new HashMap<String, String>();
                if (userAgent != null) {
                    customHeaders.put("User-Agent", userAgent);
                }
                // With a cookie, only the custom headers are sent. Without one, the base headers
                // are kept and the custom ones override them.
                if (cookie != null) {
                    customHeaders.put("Cookie", cookie);
                } else {
                    Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                    headers.putAll(customHeaders);
                    return headers;
                }
                return customHeaders;
            }
        };

        requestQueue.add(objectRequest);
    }

    public void reportError(String errorCode, String error, String errorDetails) {
        errorCode = "MOBILE_NATIF_JAVA_" + errorCode;
        // The message and its details are joined with CRLF into one description.
        error = error + "\r\n" + errorDetails;

        JSONObject params = new JSONObject();
        try {
            params.put("CodeErreur", errorCode);
            params.put("Description", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            postRequest("/Mobl/App/Omnigarder", params);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
