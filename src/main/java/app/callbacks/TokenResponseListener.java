/*
 * Success callback for the token-clearing request; the response is ignored.
 */
package app.callbacks;

import com.android.volley.Response;

public class TokenResponseListener implements Response.Listener {
    public TokenResponseListener(ClearTokenTask clearTokenTask) {
    }

    @Override
    public void onResponse(Object response) {
    }
}
