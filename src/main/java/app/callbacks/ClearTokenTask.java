package app.callbacks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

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
    public Object doInBackground(Void[] paramVarArgs) {
        try {
            // Mode 0 is MODE_PRIVATE. The file name is OVXWebViewActivity's class name and must
            // match wherever this key is stored.
            SharedPreferences storage = this.activity.getSharedPreferences(OVXWebViewActivity.class.getName(), 0);
            String reg_id = storage.getString("GCM_REG_ID_STORE_3", null);
            // Without a stored registration id, nothing is sent.
            if (reg_id != null) {
                String EIdentification_url = "https://api.portal.example/intr/Module/Identification/Login/Mobile/ClearTokenNotification.ashx";
                RequestQueue queue = Volley.newRequestQueue(this.activity);
                // Method 1 is POST in Volley. The task returns before the request completes, and
                // each run builds a new queue.
                queue.add(new ClearTokenRequest(this, 1, EIdentification_url, new TokenResponseListener(this), new TokenErrorListener(this), reg_id));
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
