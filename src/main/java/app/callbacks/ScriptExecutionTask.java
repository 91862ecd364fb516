/*
 * Runs one named command with its parameter map through the activity's executeCommand on an
 * AsyncTask background thread, returning no result.
 */
package app.callbacks;

import android.os.AsyncTask;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

import java.util.Map;

public class ScriptExecutionTask extends AsyncTask {
    public final OVXWebViewActivity activity;
    public final String commandName;
    public final Map params;

    public ScriptExecutionTask(OVXWebViewActivity activity, String commandName, Map params) {
        this.activity = activity;
        this.commandName = commandName;
        this.params = params;
    }

    @Override
    public Object doInBackground(Object[] args) {
        // Whatever executeCommand does runs off the main thread.
        this.activity.executeCommand(this.commandName, this.params);
        return null;
    }
}
