/*
 * Asks the server, from a background thread, to drop this device's notification registration. It
 * reads the ID stored under GCM_REG_ID_STORE_3 in the preferences file named after
 * OVXWebViewActivity. Only if that ID is present does it queue a Volley POST carrying it, whose
 * response and error listeners do nothing.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnodex.omnivox.activity.OVXWebViewActivity;
import com.elnodex.omnivox.activity.PreLoginActivity;

public class ClearTokenTask extends AsyncTask<Void, Void, Object> {
    public final PreLoginActivity activity;

    public ClearTokenTask(PreLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Void[] args) {
        try {
            // The file name is OVXWebViewActivity's class name and must match wherever this key is
            // stored.
            SharedPreferences storage = this.activity.getSharedPreferences(OVXWebViewActivity.class.getName(), Context.MODE_PRIVATE);
            String registrationId = storage.getString("GCM_REG_ID_STORE_3", null);
            // Without a stored ID no request is sent.
            if (registrationId != null) {
                String url = "https://api.portal.example/intr/Module/Identification/Login/Mobile/ClearTokenNotification.ashx";
                RequestQueue queue = Volley.newRequestQueue(this.activity);
                // The task returns before the request completes, and each run builds a new queue.
                queue.add(new ClearTokenRequest(this, Request.Method.POST, url, new TokenResponseListener(this), new TokenErrorListener(this), registrationId));
                // Every exit returns null, so the task's result carries no information.
                return null;
            }
        } catch (Exception e) {
            // Any exception, including one from building the request, is logged and the task ends
            // quietly.
            e.printStackTrace();
        }
        return null;
    }
}
