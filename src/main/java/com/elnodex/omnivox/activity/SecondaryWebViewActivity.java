/*
 * Opens a web view activity beside the main one. It keeps the view marked active only while in the
 * foreground. When keepActivityOnClose is set, it closes itself once PreLoginActivity broadcasts
 * that it is shown.
 */
package com.elnodex.omnivox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SecondaryWebViewActivity extends OVXWebViewActivity {
  
  public BroadcastReceiver preLoginReceiver = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // These fields are assigned before super.onCreate, so they already hold these values while the
    // parent's onCreate runs.
    this.isMainLaunch = false;
    this.isSessionActive = true;
    this.useXWalk = false;
    this.webViewMode = ConnectionProtocol.HTTPOVX;
    
    super.onCreate(savedInstanceState);
    
    this.webView.setSecondary(true);
    this.webView.setActive(true);
    
    // keepActivityOnClose is read after super.onCreate; when it is false, no receiver is
    // registered and preLoginReceiver stays null.
    if (keepActivityOnClose) {
    	preLoginReceiver = new BroadcastReceiver() {
	    	  @Override
	    	  public void onReceive(Context context, Intent intent) {
	    		  // finish() is posted to the UI thread.
	    		  SecondaryWebViewActivity.this.runOnUiThread(new Runnable() {
		    		   public void run() {
		    		     finish();
		    		   }
		    		});
	    	  }
	    	};
	    	
	    // S'ajoute comme listener a l'évenement de la préloginactivity
    	LocalBroadcastManager.getInstance(this)
      		.registerReceiver(preLoginReceiver, new IntentFilter("PRE_LOGIN_ACTIVITY_SHOWN_EVENT"));
    }
  }
  
  @Override
  public void onDestroy() {
	  // Unregisters the receiver so it no longer fires after this activity is destroyed.
	  LocalBroadcastManager.getInstance(this)
	  .unregisterReceiver(preLoginReceiver);
	  this.webView.setActive(false);
	  super.onDestroy();
  }
  
  @Override
  public void onPause() {
    // Pause, stop and destroy all mark the view inactive; only resume marks it active again.
    this.webView.setActive(false);
    super.onPause();
  }
  
  @Override
  public void onResume() {
    this.webView.setActive(true);
    super.onResume();
  }
  
  @Override
  public void onStop() {
    this.webView.setActive(false);
    super.onStop();
  }
}
