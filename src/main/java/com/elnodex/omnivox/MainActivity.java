/*
 * Acts as a launch trampoline: it sets its own layout, then starts the web view activity in a new,
 * cleared task, forwarding every launch extra; for a view intent it also passes the URI as data
 * and sets OPENED_FROM_URL_PROTOCOL_EXTRA.
 */
package com.elnodex.omnivox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.resources.LayoutResources;

import com.elnodex.omnivox.activity.OVXWebViewActivity;

import java.util.Locale;

public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.activity_main);

        Intent webViewIntent = new Intent(getApplicationContext(), OVXWebViewActivity.class);
        // NEW_TASK together with CLEAR_TASK drops any activities already in that task, so the web
        // view activity becomes its root.
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        webViewIntent.setAction(Intent.ACTION_MAIN);
        if (getIntent().getExtras() != null) {
            webViewIntent.putExtras(getIntent().getExtras());
        }
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            webViewIntent.putExtra("OPENED_FROM_URL_PROTOCOL_EXTRA", true);
            webViewIntent.setData(getIntent().getData());
        }
        startActivity(webViewIntent);
    }

    /**
     * Captured once when the class is initialised, so later changes to the default locale are not
     * reflected here.
     */
    public static Locale defaultLocale = Locale.getDefault();
}
