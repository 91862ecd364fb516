/*
 * Runs the staff sign-in screen, which has a username and a password field and starts a login
 * request in a web view. onCreate chooses a tablet or phone layout and orientation, then wires the
 * views. Text watchers on both fields show or hide each field's clear button and call
 * updateNextButton, so the next button is enabled only while both fields hold text. Tapping next
 * checks for a network, then opens OVXWebViewActivity with a URL-encoded POST body built from the
 * fields and device details; with no network it shows a toast. Util.clearAllStorage runs in
 * onCreate and again on every onStart.
 */
package com.elnodex.omnivox.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.AnimResources;
import app.resources.BoolResources;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.StringRes;

import com.elnodex.omnivox.util.Util;

import java.net.URLEncoder;


public class EmployeeLoginActivity extends Activity {

	public EditText username;
	public EditText password;
	public Button nextButton;
	public Button backButton;
	public Button clearUsernameButton;
	public Button clearPasswordButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before content is set, so this call has
		// to come ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getBoolean(BoolResources.isTablet)) {
			// On tablets the window resizes when the keyboard opens, so the keyboard does not
			// cover the fields.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// The same isTablet resource picks the layout and the orientation: tablets follow the
		// sensor within landscape, and phones are locked to portrait.
		boolean isTablet = false;
		if (getResources().getBoolean(BoolResources.isTablet)) {
			isTablet = true;
			setContentView(LayoutResources.activity_employee_login_tablet);
		} else {
			setContentView(LayoutResources.activity_employee_login);
		}

		if (isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		username = findViewById(IdRes.usernameEditText);
		password = findViewById(IdRes.passwordEditText);

		nextButton = findViewById(IdRes.nextBtn);
		backButton = findViewById(IdRes.backBtn);
		clearPasswordButton = findViewById(IdRes.clearPasswordButton);
		clearUsernameButton = findViewById(IdRes.clearUsernameButton);
		
		TextView title = findViewById(IdRes.loginTitle);

		// A layout without a loginTitle view yields null here, so the bold font is applied only
		// when the view exists.
		if(title != null) {
			title.setTypeface(Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "Roboto-Bold.ttf"));
		}
		
		// hide keyboard on blur
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// identifiant stays null unless the launching intent carries IDENTIFIANT_EXTRA.
		String identifiant = null;
		if (getIntent().hasExtra("IDENTIFIANT_EXTRA")) {
			identifiant = getIntent().getStringExtra("IDENTIFIANT_EXTRA");
		}

		Typeface font = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "Roboto-Regular.ttf");
		nextButton.setTypeface(font);
		backButton.setTypeface(font);
		username.setTypeface(font);
		password.setTypeface(font);
		// Next starts disabled, and only updateNextButton, called from the text watchers, enables
		// it.
		nextButton.setEnabled(false);

		Util.clearAllStorage(this);
		// INVISIBLE keeps each clear button's space in the layout, so fields don't shift when the
		// button appears.
		clearUsernameButton.setVisibility(View.INVISIBLE);
		clearPasswordButton.setVisibility(View.INVISIBLE);

		clearPasswordButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						password.setText("");
					}
				});

		clearUsernameButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						username.setText("");
					}
				});

		// The prefill runs before the username watcher is attached, so it neither shows the clear
		// button nor calls updateNextButton; the clear button is shown by hand and next stays
		// disabled until a password is typed.
		if(identifiant != null) {
			username.setText(identifiant);
			clearUsernameButton.setVisibility(View.VISIBLE);
			password.requestFocus();
		}

		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clearUsernameButton.setVisibility(View.INVISIBLE);
				} else {
					clearUsernameButton.setVisibility(View.VISIBLE);
				}

				updateNextButton(EmployeeLoginActivity.this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clearPasswordButton.setVisibility(View.INVISIBLE);
				} else {
					clearPasswordButton.setVisibility(View.VISIBLE);
				}
				updateNextButton(EmployeeLoginActivity.this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		password.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// The keyboard's Done key on the password field runs the next button's click
				// handler; returning true marks the action as handled.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					nextButton.performClick();
					return true;
				}
				return false;
			}
		});

		// Back acts on touch-down rather than on release, and because onTouch always returns true,
		// no normal click is ever produced.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					EmployeeLoginActivity.this.finish();
					EmployeeLoginActivity.this.overridePendingTransition(
							AnimResources.hold, android.R.anim.fade_out);
				}
				return true;
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isNetworkAvailable(getApplicationContext())) {
					// launch webview activity
					Intent intent = new Intent(getApplicationContext(),
							OVXWebViewActivity.class);
					intent.putExtra("URL_EXTRA",
							"https://login.college-portal.example/intr/Module/Identification/Login/Mobile/LN.ashx");
					// Example body: username "a b" is encoded as "a+b"; typeAppareil is "tablet"
					// or "phone", with "sm" appended when isSmallTablet is set, giving for
					// instance "tabletsm".
					intent.putExtra("URL_POST_EXTRA", "TypeUtilisateur=2&n="
							+ URLEncoder.encode(username.getText().toString())
							+ "&p=" + URLEncoder
							.encode(password.getText().toString())
							+ "&L=" + Util.getAppLanguageCode()
							+ "&LangueAppareil=" + Util.getIsoLanguageCode()
							+ "&typeAppareil="
							+ (Util.isTablet(getApplicationContext()) ? "tablet" : "phone")
							+ (getApplicationContext().getResources().getBoolean(BoolResources.isSmallTablet) ? "sm" : ""));
					
					// With CLEAR_TOP, if an OVXWebViewActivity is already in the task, the
					// activities above it are closed and it receives this intent instead of a new
					// copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							StringRes.NoInternetLogin, Toast.LENGTH_LONG);
					
					// The toast is centred vertically instead of sitting in its default place near
					// the bottom.
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			        toast.setDuration(Toast.LENGTH_LONG);
			        toast.show();
				}
			}
		});
	}

	/**
	 * Both EditTexts must hold at least one character; for example, username "x" with an empty
	 * password leaves next disabled.
	 */
	public static void updateNextButton(EmployeeLoginActivity activity) {
		if (activity.username.length() > 0 && activity.password.length() > 0) {
			activity.nextButton.setEnabled(true);
		} else {
			activity.nextButton.setEnabled(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same hold and fade-out transition as the touch handler on the back button.
		overridePendingTransition(AnimResources.hold, android.R.anim.fade_out);
	}

	@Override
	public void onStart() {
		// Runs on every start, including when the user returns from the web view, and not only on
		// creation.
		super.onStart();
		Util.clearAllStorage(this);
	}
}
