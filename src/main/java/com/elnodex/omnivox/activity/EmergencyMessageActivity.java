/*
 * Displays an emergency message page in a WebView under a toolbar styled from theme colours. The
 * page URL is the default page's address with its path replaced by the emergency message path and
 * the intent's JSON extra flattened into query parameters; onNewIntent reloads it with the new
 * intent. A Firebase performance trace runs from creation or a new intent until the page reports
 * full progress. The activity finishes as soon as it loses window focus.
 */
package com.elnodex.omnivox.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.ResourceStyles;
import app.resources.StringRes;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.elnodex.omnivox.util.Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Activité pour montrer un message d'urgence. Les données JSON
 *  de l'extra de l'Intent sont ajoutées comme paramètres
 *  à l'URL du message.
 */
@SuppressLint("SetJavaScriptEnabled")
public class EmergencyMessageActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Started before super.onCreate so that the trace covers setup as well as the page load.
        startPerformanceTrace();

        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_emergency_message);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        String appTitle = getString(StringRes.app_name);
        
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Clearing the title leaves the custom TextView below as the only toolbar title.
        setTitle(null);
        
        //Initialisation de la TextView qui contiendra le titre de l'application
        Context context = getApplicationContext();
        TextView tv = new TextView(context);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(appTitle);
        // Tapping the title acts like the back button.
        tv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) { 
				onBackPressed();				
			}
		} );
        
        tv.setTextAppearance(context, ResourceStyles.Base_TextAppearance_AppCompat_Widget_ActionBar_Title);
        
        actionBar.setCustomView(tv);
        
        //S'il y a une couleur, mettre cette couleur dans la toolbar
        String navBarColor = Util.getThemeValue(getApplicationContext(), "NavigationBarColor");
        if (navBarColor!=null){
	        // The theme value is read as hex after an FF prefix that makes the colour fully
	        // opaque; it is parsed as a long because values from FF000000 up exceed the int range,
	        // then cast to the ARGB int (1A2B3C becomes 0xFF1A2B3C, a negative int).
	        int color=(int)Long.parseLong("FF"+navBarColor, 16);
	        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        
        String statusBarColor = Util.getThemeValue(getApplicationContext(), "StatusBarColor");
        if (statusBarColor!=null) { 
        	int color = (int) Long.parseLong("FF" + statusBarColor, 16);
        	getWindow().setStatusBarColor(color);
        	
        }

        String userAgent;
        try {
            // getDefaultUserAgent may throw, so in that case a WebView is created only to read its
            // default user agent.
            userAgent = WebSettings.getDefaultUserAgent(this);
        } catch (Exception e) {
            WebView wv = new WebView(this);
            userAgent = wv.getSettings().getUserAgentString();
        }
        userAgent = Util.normalizeUserAgent(userAgent);
        
        WebView messageView = findViewById(IdRes.messageView);
        
        WebSettings webSettings = messageView.getSettings();
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true);
        messageView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 ends the running trace; clearing the field lets
                // startPerformanceTrace begin a new one for the next message.
                if (newProgress == 100) {
                    if (performanceTrace != null) {
                        performanceTrace.stop();
                        performanceTrace = null;
                    }
                }
            }
        });
        loadMessage(getIntent());
        
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        startPerformanceTrace();
        super.onNewIntent(intent);
        loadMessage(intent);
    }

    /**
     * Rebuilds the URL on each call: the path is replaced and the query cleared, then one
     * parameter is added per top-level JSON key with the value's toString form, so nested objects
     * or arrays go in as JSON text. Invalid JSON is ignored and the page loads without parameters.
     */
    public final void loadMessage(Intent intent) {
        Uri.Builder url = Uri.parse(Util.getDefaultPage(getApplicationContext())).buildUpon();
        url.path(getString(StringRes.emergency_message_relative_url)).clearQuery().fragment("");
        
        String messageData = intent.getStringExtra(getString(StringRes.emergency_message_data_property_name));

        try {
            JSONObject obj = new JSONObject(messageData);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                url.appendQueryParameter(key, obj.get(key).toString());
            }
        } catch (JSONException ignored) {}

        WebView messageView = findViewById(IdRes.messageView);
        messageView.loadUrl(url.build().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Any loss of focus, such as a dialog or another window coming forward, finishes the
        // activity.
        if (!hasFocus) {
            finish();
        }
    }
    
    /**
     * Creates a trace only when none is running, so a new intent during a load keeps the first
     * trace.
     */
    public final void startPerformanceTrace() {
        if (performanceTrace == null) {
            performanceTrace = FirebasePerformance.getInstance().newTrace("trace_urge");
            performanceTrace.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    

    /**
     * Null whenever no trace is running.
     */
    public Trace performanceTrace;
    public ActionBar actionBar;
}
