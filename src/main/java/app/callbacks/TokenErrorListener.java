/*
 * Error callback for the token-clearing request; it ignores both the task and the error.
 */
package app.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TokenErrorListener implements Response.ErrorListener {
    public TokenErrorListener(ClearTokenTask clearTokenTask) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
