/*
 * Shows a screen for choosing student or employee login, with the tablet or phone layout and
 * orientation picked from a boolean resource. Touch listeners on the buttons start the student
 * login screen. When a network is available, they instead open a web view at the employee login
 * page, passing the app language as the L query parameter. On tablets the person pictures share
 * these listeners. Back, from the button or the system key, goes to the pre-login screen. If
 * launched with the direct-login extra, the screen at once forwards to the student or employee
 * login screen, passing on any identifier extra.
 */
package com.elnodex.omnivox.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import app.resources.AnimResources;
import app.resources.BoolResources;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.StringRes;

import com.elnodex.omnivox.util.Util;

public class StudentEmployeeActivity extends Activity {

  /**
   * The listeners act only on the press, so one tap does not start an activity again for each
   * move or up event.
   */
  public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
  public Button btnStudent;
  public Button btnEmployee;
  public Button btnBack;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Remove title bar
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The no-title feature is requested above before any setContentView call here, which the
    // platform requires; the same resource flag is read again further down for the picture
    // listeners.
    if (getResources().getBoolean(BoolResources.isTablet)) {
      setContentView(LayoutResources.activity_student_employee_tablet);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      setContentView(LayoutResources.activity_student_employee);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    btnStudent = findViewById(IdRes.btnStudent);
    // One typeface loaded from assets is shared by all three buttons.
    final Typeface font =
        Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");
    btnStudent.setTypeface(font);
    
    OnTouchListener studentTouchListener = new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == ACTION_DOWN) {
          // Start LoginActivity
          Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
          startActivity(intent);
          overridePendingTransition(android.R.anim.fade_in, AnimResources.hold);
        }
        // Returning true consumes every event of the gesture, including the up event, so the
        // view's own click handling never runs for this button.
        return true;
      }
    };
    
    btnStudent.setOnTouchListener(studentTouchListener);

    btnEmployee = findViewById(IdRes.btnEmployee);
    btnEmployee.setTypeface(font);
    OnTouchListener employeeTouchListener = new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == ACTION_DOWN) {
          // Without a network only a centred long toast is shown and nothing is started.
          if (!Util.isNetworkAvailable(getApplicationContext())) {
            Toast toast = Toast.makeText(getApplicationContext(),
                StringRes.NoInternetLogin, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
          } else {// Internet connected
          // Start WebView with the employee login page
          Intent intent = new Intent(getApplicationContext(), OVXWebViewActivity.class);
          // The language code becomes the L query parameter, so a code such as en gives the login
          // address followed by ?L=en.
          intent.putExtra("URL_EXTRA",
              String.format("%s?L=%s",
                  "https://mobl.portal.example/intr/Module/Identification/Login/Mobile/IdentificationEmploye.aspx",
                  Util.getAppLanguageCode()));
          // With CLEAR_TOP, if a web view activity is already in the task, the activities above it
          // are finished rather than stacking a second web view.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          overridePendingTransition(android.R.anim.fade_in, AnimResources.hold);
        }
        }
        return true;
      }
    };
    btnEmployee.setOnTouchListener(employeeTouchListener);

    // On tablets the student and employee pictures act as their buttons.
    if (getResources().getBoolean(BoolResources.isTablet)) {
      findViewById(IdRes.studentPerson).setOnTouchListener(studentTouchListener);
      findViewById(IdRes.employeePerson).setOnTouchListener(employeeTouchListener);
    }
    
    btnBack = findViewById(IdRes.btnBack);
    btnBack.setTypeface(font);
    btnBack.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == ACTION_DOWN) {
          navigateToPreLogin();
        }
        return true;
      }
    });

    // Only the presence of the extra triggers forwarding. Value 1 picks student login and 2 picks
    // employee login; any other value leaves directIntent null, so nothing starts.
    if (getIntent().hasExtra("SHOW_DIRECT_LOGIN_EXTRA")) {
      Intent directIntent = null;
      int loginType = getIntent().getIntExtra("SHOW_DIRECT_LOGIN_EXTRA", 1);
      switch (loginType) {
        case 1: // student
          directIntent = new Intent(getApplicationContext(), LoginActivity.class);
          if (getIntent().hasExtra("IDENTIFIANT_EXTRA")) {
            directIntent.putExtra("IDENTIFIANT_EXTRA",
                getIntent().getStringExtra("IDENTIFIANT_EXTRA"));
          }
          break;
        case 2: // employee
          directIntent = new Intent(getApplicationContext(), EmployeeLoginActivity.class);
          if (getIntent().hasExtra("IDENTIFIANT_EXTRA")) {
            directIntent.putExtra("IDENTIFIANT_EXTRA",
                getIntent().getStringExtra("IDENTIFIANT_EXTRA"));
          }
          break;
      }
      if (directIntent != null) {
        // This screen is not finished, so backing out of the forwarded login screen returns here.
        startActivity(directIntent);
      }
    }
  }

  public final void navigateToPreLogin() {
    Intent intent = new Intent(getApplicationContext(), PreLoginActivity.class);
    // If a pre-login instance is already in the task, CLEAR_TOP removes everything above it, this
    // screen included; otherwise a new instance is started.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    overridePendingTransition(android.R.anim.fade_in, AnimResources.hold);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    navigateToPreLogin();
  }
}
