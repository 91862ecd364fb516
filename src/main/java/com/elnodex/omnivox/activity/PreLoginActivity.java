/*
 * Shows the screen in front of the login. When created, it broadcasts an event that
 * SecondaryWebViewActivity instances listen for, so they close. It picks a tablet or phone layout
 * and opens StudentEmployeeActivity on a button touch, or right away when the intent asks for a
 * direct login. It also starts ClearTokenTask on each creation. The back key sends the task to the
 * background instead of finishing.
 */
package com.elnodex.omnivox.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callbacks.ClearTokenTask;
import app.resources.AnimResources;
import app.resources.BoolResources;
import app.resources.IdRes;
import app.resources.LayoutResources;


public class PreLoginActivity extends Activity {
	// boutton pour la prochaine activité.
	public Button nextButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Secondary web view activities registered for this event finish when they receive it.
	    LocalBroadcastManager.getInstance(this)
	    	.sendBroadcast(new Intent("PRE_LOGIN_ACTIVITY_SHOWN_EVENT"));
		
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Tablets get the tablet layout locked to landscape (sensor-based); all other devices get
		// the phone layout locked to portrait.
		if(getResources().getBoolean(BoolResources.isTablet)) {
			setContentView(LayoutResources.activity_prelogin_tablet);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setContentView(LayoutResources.activity_prelogin);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
		nextButton = findViewById(IdRes.nextBtn);
		
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");
		nextButton.setTypeface(tf);
		
        // defire un listener pour le bouton suivant
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The next screen opens on finger down, not on release.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                	Intent myIntent = new Intent(getApplicationContext(), StudentEmployeeActivity.class);
                	PreLoginActivity.this.startActivity(myIntent);
                	// The new screen fades in while this one holds still.
                	overridePendingTransition(android.R.anim.fade_in, AnimResources.hold);
                }
                // Returning true consumes every touch event, so no click handling runs on this
                // button.
                return true;
            }
        });
        
        // Si found un parametre pour passer direct sur le login
		if(getIntent().hasExtra("SHOW_DIRECT_LOGIN_EXTRA")) {
			Intent myIntent = new Intent(getApplicationContext(), StudentEmployeeActivity.class);
			// getIntExtra falls back to 1 when the extra is present but not an int.
			myIntent.putExtra("SHOW_DIRECT_LOGIN_EXTRA", getIntent().getIntExtra("SHOW_DIRECT_LOGIN_EXTRA", 1));
			if (getIntent().hasExtra("IDENTIFIANT_EXTRA")) {
				myIntent.putExtra("IDENTIFIANT_EXTRA", getIntent().getStringExtra("IDENTIFIANT_EXTRA"));
			}
        	
        	// This activity stays on the back stack under the login screen.
        	startActivity(myIntent);
		}
		

		// Runs on every creation, whether or not the direct-login path was taken.
		ClearTokenTask task = new ClearTokenTask(this);
		task.execute(null, null, null);
	}
	
	/*
	 * EVENT QUI PERMET DE FERMER L'ACTIVITÉ AVEC LE BOUTON QUITTER
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the whole task rather than returning to an earlier screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * onStart and onStop only defer to the parent.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}
    
	@Override
	public void onStop()
	{
		super.onStop();
	}
}
