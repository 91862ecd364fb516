package app.callbacks;

import android.os.AsyncTask;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

import java.util.Map;

public class ScriptExecutionTask extends AsyncTask {
    public final OVXWebViewActivity activity;
    public final String url;
    public final Map params;

    public ScriptExecutionTask(OVXWebViewActivity activity, String url, Map params) {
        this.activity = activity;
        this.url = url;
        this.params = params;
    }

    @Override
    public Object doInBackground(Object[] paramVarArgs) {
        this.activity.executeCommand(this.url, this.params);
        return null;
    }
}
