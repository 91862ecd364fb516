/*
 * Shows a full-width, bottom-anchored dialog that runs the fingerprint scanner while resumed and
 * reports outcomes through a caller-set ResultCallback. The scanner is started in onResume and
 * cancelled in onPause. Callers must set description and noPassword before the view is created and
 * callback before any button is tapped. Success, and with noPassword the fatal errors, hide
 * cancel, block cancelling and report after 1300 ms. Other errors show a warning that returns to
 * the hint after 1600 ms unless kept. The cancel and password buttons report USER_CANCELED or
 * USE_PASSWORD and dismiss.
 */
package com.elnodex.omnivox.fingerprint;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.fingerprint.FingerprintError;
import app.fingerprint.FingerprintListener;
import app.fingerprint.FingerprintScanner;
import app.core.resources.ColorResources;
import app.resources.DrawableResources;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.ResourceStyles;
import app.resources.StringRes;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DialogFingerprint extends DialogFragment implements FingerprintListener {

  public Button cancelButton;
  public FingerprintScanner scanner;
  public ResultCallback callback;
  public String description;
  public TextView statusText;
  public ImageView iconView;
  /**
   * When true the password choice is hidden, and too-many-attempts and unknown errors close the
   * dialog instead of leaving it open.
   */
  public boolean noPassword = false;
  /**
   * Restores the idle hint colour, text and icon. showMessage posts it, and both showMessage and
   * showSuccess remove it first, so an older timer cannot overwrite newer status.
   */
  public Runnable resetHintRunnable = new Runnable() {
    @Override
    public void run() {
      statusText.setTextColor(statusText.getResources().getColor(ColorResources.hint_color));
      statusText.setText(statusText.getResources().getString(StringRes.fingerprint_hint));
      iconView.setImageResource(DrawableResources.ic_fp_40px);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps callback, description and scanner across configuration changes.
    setRetainInstance(true);
    setStyle(DialogFragment.STYLE_NORMAL, ResourceStyles.DialogFingerprintTheme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResources.dialog_fingerprint, container);
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);

    // The params object from getAttributes is changed in place to keep the dialog at the bottom
    // edge at full width.
    params.gravity = Gravity.BOTTOM;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.horizontalMargin = 0.0f;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    window.setBackgroundDrawableResource(android.R.color.transparent);

    view.findViewById(IdRes.cancel_button).setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        callback.onResult(FingerprintResult.USER_CANCELED);
        dismiss();
      }
    });

    view.findViewById(IdRes.use_password_button).setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        callback.onResult(FingerprintResult.USE_PASSWORD);
        dismiss();
      }
    });

    ((TextView) view.findViewById(IdRes.fingerprint_description)).setText(description);

    statusText = view.findViewById(IdRes.fingerprint_status);
    iconView = view.findViewById(IdRes.fingerprint_icon);
    cancelButton = view.findViewById(IdRes.cancel_button);

    // GONE, not INVISIBLE, so the separator and button panel take no space in the layout.
    if (noPassword) {
      view.findViewById(IdRes.fingerprint_or).setVisibility(View.GONE);
      view.findViewById(IdRes.buttonPanel).setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Scanning runs only while resumed. With no scanner nothing listens.
    if (scanner != null) {
      scanner.cancel();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (scanner != null) {
      // Authentication restarts on every resume, so coming back from the background scans again.
      scanner.authenticate();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Runs for back presses or outside touches only while cancelable; after setCancelable(false)
    // this path no longer reports USER_CANCELED.
    callback.onResult(FingerprintResult.USER_CANCELED);
    super.onCancel(dialog);
  }


  public void showSuccess() {
    // Removing a pending hint reset keeps it from replacing the success text during the 1300 ms
    // before OK is reported.
    statusText.removeCallbacks(resetHintRunnable);
    cancelButton.setVisibility(View.INVISIBLE);
    // To prevent the user being able to cancel the operation when processing is complete.
    setCancelable(false);
    iconView.setImageResource(DrawableResources.ic_fingerprint_success);
    statusText.setTextColor(statusText.getResources().getColor(ColorResources.success_color));
    statusText.setText(statusText.getResources().getString(StringRes.fingerprint_success));
    // The delay leaves the success state on screen before OK is reported and the dialog closes.
    iconView.postDelayed(new Runnable() {
      @Override
      public void run() {
        callback.onResult(FingerprintResult.OK);
        dismiss();
      }
    }, 1300);
  }

  public void handleError(FingerprintError error) {
    switch(error) {
      // A failed match is temporary: the message reverts to the hint after 1600 ms, and this
      // method does not cancel the scanner.
      case INVALID_IDENTIFICATION:
        showMessage(getString(StringRes.fingerprint_error_not_recognized), false);
        break;
      case TOO_MANY_ATTEMPTS:
        if (noPassword) {
          showMessage(getString(StringRes.fingerprint_error_too_many_no_password), false);
          cancelButton.setVisibility(View.INVISIBLE);
          // To prevent the user being able to cancel the operation when processing is complete.
          setCancelable(false);
          iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
              callback.onResult(FingerprintResult.TOO_MANY_ATTEMPTS);
              dismiss();
            }
          }, 1300);
        } else {
          // With the password option available, the message stays until the user picks cancel or
          // password.
          showMessage(getString(StringRes.fingerprint_error_too_many), true);
        }
        break;
      // Every error other than the two above lands here; with noPassword it ends with
      // UNKNOWN_ERROR after the same 1300 ms delay.
      default:
        if (noPassword) {
          showMessage(getString(StringRes.fingerprint_error_unknown_no_password), false);
          cancelButton.setVisibility(View.INVISIBLE);
          // To prevent the user being able to cancel the operation when processing is complete.
          setCancelable(false);
          iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
              callback.onResult(FingerprintResult.UNKNOWN_ERROR);
              dismiss();
            }
          }, 1300);
        } else {
          showMessage(getString(StringRes.fingerprint_error_unknown), true);
        }
    }
  }

  public final void showMessage(String error, final boolean keepMessage) {
    // Only the latest message's timer can restore the hint: two errors 1000 ms apart give one
    // reset, 1600 ms after the second.
    statusText.removeCallbacks(resetHintRunnable);
    iconView.setImageResource(DrawableResources.ic_fingerprint_error);
    statusText.setText(error);
    statusText.setTextColor(statusText.getResources().getColor(ColorResources.warning_color));

    if (!keepMessage) {
      statusText.postDelayed(resetHintRunnable, 1600);
    }
  }

  public enum FingerprintResult {
    OK, NO_SENSOR, USER_CANCELED, USE_PASSWORD, TOO_MANY_ATTEMPTS, UNKNOWN_ERROR
  }


  /**
   * Invoked on the UI thread, from the button click handlers, onCancel, or runnables posted to the
   * dialog's views.
   */
  public interface ResultCallback {
    void onResult(FingerprintResult result);
  }
}
