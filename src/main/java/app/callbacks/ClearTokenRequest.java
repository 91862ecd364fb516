/*
 * Builds a Volley string request that sends the device's push registration id as a form parameter
 * named Token. The constructor passes the method, URL and listeners straight to StringRequest and
 * keeps the task and the id. Volley calls getParams when it writes the request body.
 */
package app.callbacks;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST that asks the server to forget this device's push registration id.
 */
public class ClearTokenRequest extends StringRequest {
    public final ClearTokenTask task;
    public final String registrationId;

    @SuppressWarnings("unchecked")
    public ClearTokenRequest(ClearTokenTask task, int method, String url, Response.Listener listener,
                             Response.ErrorListener errorListener, String registrationId) {
        super(method, url, listener, errorListener);
        this.task = task;
        this.registrationId = registrationId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", registrationId);
        return params;
    }
}
