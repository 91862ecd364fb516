/*
 * Runs the student sign-in screen, where the user enters a username and chooses a date through a
 * DialogDatePicker. Watchers on both fields toggle the clear buttons and call updateNextButton,
 * which enables next only when both fields hold text. Touching the date field, or pressing the
 * keyboard's Next key in the username field, opens the picker through showDatePicker. Next sends
 * the username, the date as yyyyMMdd, and language and device codes as a POST body to
 * OVXWebViewActivity.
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

import app.callbacks.DateChangeListener;
import app.resources.AnimResources;
import app.resources.BoolResources;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.StringRes;

import com.elnodex.omnivox.util.DialogDatePicker;
import com.elnodex.omnivox.util.Util;

import java.net.URLEncoder;


public class LoginActivity extends Activity {

	public EditText username;
	public EditText date;
	/**
	 * A value of -1 in month, day or year means no date has been chosen yet; showDatePicker
	 * presets the dialog only when none of the three is -1.
	 */
	public int month = -1;
	public int day = -1;
	public int year = -1;
	public Button nextButton;
	public Button backButton;
	public Button clearUsernameButton;
	public Button clearDateButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getBoolean(BoolResources.isTablet)) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Tablets get the tablet layout and sensor-driven landscape; phones get the phone layout
		// locked to portrait.
		boolean isTablet = false;
		if (getResources().getBoolean(BoolResources.isTablet)) {
			isTablet = true;
			setContentView(LayoutResources.activity_login_tablet);
		} else {
			setContentView(LayoutResources.activity_login);
		}

		if (isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		username = findViewById(IdRes.usernameEditText);
		date = findViewById(IdRes.dateEditText);

		nextButton = findViewById(IdRes.nextBtn);
		backButton = findViewById(IdRes.backBtn);
		clearDateButton = findViewById(IdRes.clearDateButton);
		clearUsernameButton = findViewById(IdRes.clearUsernameButton);
		TextView title = findViewById(IdRes.loginTitle);
		Typeface font = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "Roboto-Regular.ttf");
		nextButton.setTypeface(font);
		backButton.setTypeface(font);
		username.setTypeface(font);
		date.setTypeface(font);
		
		// A layout without loginTitle returns null, so the bold font is applied only if the view
		// exists.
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

		String identifiant = null;
		if (getIntent().hasExtra("IDENTIFIANT_EXTRA")) {
			identifiant = getIntent().getStringExtra("IDENTIFIANT_EXTRA");
		}

		// Next stays disabled until updateNextButton sees both fields filled.
		nextButton.setEnabled(false);

		Util.clearAllStorage(this);
		// The clear buttons stay hidden until their field holds text, and INVISIBLE keeps their
		// layout space.
		clearUsernameButton.setVisibility(View.INVISIBLE);
		clearDateButton.setVisibility(View.INVISIBLE);

		clearDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date.setText("");
			}
		});

		clearUsernameButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						username.setText("");
					}
				});

		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clearUsernameButton.setVisibility(View.INVISIBLE);
				} else {
					clearUsernameButton.setVisibility(View.VISIBLE);
				}

				updateNextButton(LoginActivity.this);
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

		// The username watcher is already attached here, so this setText also runs
		// updateNextButton; focus then moves to the date field.
		if(identifiant != null) {
			username.setText(identifiant);
			clearUsernameButton.setVisibility(View.VISIBLE);
			date.requestFocus();
		}
		
		username.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// Next opens the date picker, and returning false lets the keyboard's default Next
				// handling still run.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					showDatePicker(LoginActivity.this, LoginActivity.this);
					return false;
				}
				return false;
			}
		});

		date.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clearDateButton.setVisibility(View.INVISIBLE);
				} else {
					clearDateButton.setVisibility(View.VISIBLE);
				}
				updateNextButton(LoginActivity.this);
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

		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Back acts on touch-down and always consumes the touch, so no click event
				// follows.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LoginActivity.this.finish();
					LoginActivity.this.overridePendingTransition(
							AnimResources.hold, android.R.anim.fade_out);
				}
				return true;
			}
		});

		// Android does not deliver touches to this listener while next is disabled, so the request
		// is sent on touch-down only once both fields hold text.
		nextButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (Util.isNetworkAvailable(getApplicationContext())) {
						// launch webview activity
						Intent intent = new Intent(getApplicationContext(),
								OVXWebViewActivity.class);
						intent.putExtra("URL_EXTRA",
								"https://login.college-portal.example/intr/Module/Identification/Login/Mobile/LN.ashx");
						// date is sent as yyyyMMdd, month stored zero-based
						intent.putExtra("URL_POST_EXTRA",
								"TypeUtilisateur=1"
										+ "&n="
										+ URLEncoder.encode(username.getText()
												.toString())
										+ "&d="
										+ ((year + "")
												+ (month < 9 ? "0" + (month + 1)
														: (month + 1)) + (day < 10 ? "0"
												+ day : day))
										+ "&L=" + Util.getAppLanguageCode()
										+ "&LangueAppareil="
										+ Util.getIsoLanguageCode()
										+ "&typeAppareil="
										+ (Util.isTablet(getApplicationContext()) ? "tablet"
												: "phone")
										+ (getApplicationContext()
												.getResources()
												.getBoolean(
														BoolResources.isSmallTablet) ? "sm"
												: ""));
						
						// CLEAR_TOP reuses an existing OVXWebViewActivity in the task and closes
						// the activities above it, rather than stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								StringRes.NoInternetLogin, Toast.LENGTH_LONG);
						
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				        toast.setDuration(Toast.LENGTH_LONG);
				        toast.show();
					}
				}
				return true;
			}
		});

		// Touching the date field opens the picker on touch-down, and always returning true
		// consumes the touch so it is not passed on to the field.
		date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showDatePicker(LoginActivity.this, LoginActivity.this);
				}
				return true;
			}
		});
	}

	/**
	 * For example, a filled username with an empty date keeps next disabled.
	 */
	public static void updateNextButton(LoginActivity activity) {
		if (activity.username.length() > 0 && activity.date.length() > 0) {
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
		overridePendingTransition(AnimResources.hold, android.R.anim.fade_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, for example when returning from the web view, and not only when the
		// activity is created.
		Util.clearAllStorage(this);
	}

	/**
	 * instance supplies the stored date and becomes the listener's argument, while loginActivity
	 * supplies the fragment manager; both call sites pass the same activity for the two.
	 */
	public static void showDatePicker(LoginActivity instance,
			Activity loginActivity) {
		DialogDatePicker dateDialog = new DialogDatePicker();

		// preset the picker only once a full date has been chosen
		if (instance.day != -1 && instance.month != -1 && instance.year != -1) {
			dateDialog.dayOfMonth = instance.day;
			dateDialog.month = instance.month;
			dateDialog.year = instance.year;
		}

		// The DateChangeListener is built with this activity, and the dialog is shown under the
		// tag "DialogDatePicker".
		dateDialog.dateChangedListener = new DateChangeListener(instance);
		dateDialog.show(loginActivity.getFragmentManager(), "DialogDatePicker");
	}
}
