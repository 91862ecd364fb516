/*
 * Error screen that reports a communication, download, storage or document problem and hands the
 * user's choice back to the caller. Each of its four buttons finishes with RESULT_OK and puts one
 * action string under COMMUNICATION_ERROR_EXTRA: show login, show the default page, show the
 * report, or retry the last operation. The COMMUNICATION_ERROR_MODE extra picks the title, the
 * message and which buttons stay visible. Tablets get a landscape layout and phones a portrait
 * one.
 */
package com.elnodex.omnivox.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.AnimResources;
import app.resources.BoolResources;
import app.resources.IdRes;
import app.resources.LayoutResources;
import app.resources.StringRes;

import com.elnodex.omnivox.util.Util;

public class CommunicationErrorActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getResources().getBoolean(BoolResources.isTablet)) {
            setContentView(LayoutResources.activity_communication_error_tablet);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setContentView(LayoutResources.activity_communication_error);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backToLoginButton = findViewById(IdRes.backToLoginBtn);
        backToMainButton  = findViewById(IdRes.backToMainBtn);
        reportButton      = findViewById(IdRes.reportBtn);
        retryButton       = findViewById(IdRes.retryLastOpBtn);
        errorTitleView    = findViewById(IdRes.errorTitle);
        errorTextView     = findViewById(IdRes.errorText);
        backToMainRow     = findViewById(IdRes.backToMainRow);
        // A layout without a backToMainRow falls back to the button itself, so hiding the row
        // still hides the button.
        if (backToMainRow == null) backToMainRow = backToMainButton;

        // The four click handlers differ only in the action string placed in the result intent.
        backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(COMMUNICATION_ERROR_EXTRA, COMMUNICATION_ERROR_SHOW_LOGIN);
                CommunicationErrorActivity.this.setResult(RESULT_OK, intent);
                overridePendingTransition(AnimResources.hold, android.R.anim.fade_out);
                CommunicationErrorActivity.this.finish();
            }
        });

        backToMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(COMMUNICATION_ERROR_EXTRA, COMMUNICATION_ERROR_SHOW_DEFAULT);
                CommunicationErrorActivity.this.setResult(RESULT_OK, intent);
                overridePendingTransition(AnimResources.hold, android.R.anim.fade_out);
                CommunicationErrorActivity.this.finish();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(COMMUNICATION_ERROR_EXTRA, COMMUNICATION_ERROR_SHOW_REPORT);
                CommunicationErrorActivity.this.setResult(RESULT_OK, intent);
                overridePendingTransition(AnimResources.hold, android.R.anim.fade_out);
                CommunicationErrorActivity.this.finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(COMMUNICATION_ERROR_EXTRA, COMMUNICATION_ERROR_RETRY_LASTOP);
                CommunicationErrorActivity.this.setResult(RESULT_OK, intent);
                overridePendingTransition(AnimResources.hold, android.R.anim.fade_out);
                CommunicationErrorActivity.this.finish();
            }
        });
        
        // Hidden before any mode is read, and nothing later in this class shows it again.
        retryButton.setVisibility(View.GONE);

        // Without a mode extra, the layout's own texts stay and the report button remains visible.
        if (getIntent().hasExtra(COMMUNICATION_ERROR_MODE)) {
            switch (getIntent().getStringExtra(COMMUNICATION_ERROR_MODE)) {
                case ERROR_MODE_NETWORK:
                    errorTitleView.setText(StringRes.CommunicationInterrupted);
                    errorTextView.setText(StringRes.ErrorMsgNetwork);
                    // When Util.getDefaultPage gives null, the back-to-main choice is hidden.
                    if (Util.getDefaultPage(getApplicationContext()) == null) {
                        backToMainRow.setVisibility(View.GONE);
                    }
                    break;

                case ERROR_MODE_BUG:
                    errorTitleView.setText(StringRes.CommunicationInterrupted);
                    errorTextView.setText(StringRes.ErrorMsgBug);
                    if (Util.getDefaultPage(getApplicationContext()) == null) {
                        backToMainRow.setVisibility(View.GONE);
                    }
                    // ERROR_MODE_BUG is the only mode that keeps the report button: it relabels it
                    // from HTML text and returns early, skipping the hide at the end.
                    reportButton.setText(Html.fromHtml(getResources().getString(StringRes.ErrorCompleteForm)));
                    return;

                case ERROR_MODE_DOWNLOAD_MANAGER:
                    errorTitleView.setText(StringRes.ErrorTitleDownloadManager);
                    errorTextView.setText(Html.fromHtml(getResources().getString(StringRes.ErrorMsgDownloadManager)));
                    // The download, storage and document modes hide the login button but keep
                    // back-to-main whatever the default page is.
                    backToLoginButton.setVisibility(View.GONE);
                    break;

                case ERROR_MODE_CANT_WRITE_STORAGE:
                    errorTitleView.setText(StringRes.ErrorTitleDownloadManager);
                    errorTextView.setText(StringRes.ErrorMsgStorage);
                    backToLoginButton.setVisibility(View.GONE);
                    break;

                case ERROR_MODE_DOCUMENT:
                    errorTitleView.setText(StringRes.ErrorTitleDocument);
                    errorTextView.setText(Html.fromHtml(getResources().getString(StringRes.ErrorMsgDocument)));
                    backToLoginButton.setVisibility(View.GONE);
                    break;

                // Unknown modes keep the layout's message text and change only the title.
                default:
                    errorTitleView.setText(StringRes.CommunicationInterrupted);
                    if (Util.getDefaultPage(getApplicationContext()) == null) {
                        backToMainRow.setVisibility(View.GONE);
                    }
                    break;
            }
            // Reached by every mode except ERROR_MODE_BUG.
            reportButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    public TextView errorTextView;
    public Button retryButton;
    public TextView errorTitleView;
    public View backToMainRow;
    public Button backToLoginButton;
    public Button backToMainButton;
    public Button reportButton;

    /**
     * Key of the result extra; the four values below are the strings the caller may receive.
     */
    public static final String COMMUNICATION_ERROR_EXTRA = "COMMUNICATION_ERROR_EXTRA";
    public static final String COMMUNICATION_ERROR_SHOW_LOGIN = "COMMUNICATION_ERROR_SHOW_LOGIN";
    public static final String COMMUNICATION_ERROR_SHOW_DEFAULT = "COMMUNICATION_ERROR_SHOW_DEFAULT";
    public static final String COMMUNICATION_ERROR_SHOW_REPORT = "COMMUNICATION_ERROR_SHOW_REPORT";
    public static final String COMMUNICATION_ERROR_RETRY_LASTOP = "COMMUNICATION_ERROR_RETRY_LASTOP";

    /**
     * Key of the incoming string extra that selects one of the ERROR_MODE_* values.
     */
    public static final String COMMUNICATION_ERROR_MODE = "COMMUNICATION_ERROR_MODE";
    public static final String ERROR_MODE_NETWORK = "ERROR_MODE_NETWORK";
    public static final String ERROR_MODE_BUG = "ERROR_MODE_BUG";
    public static final String ERROR_MODE_DOWNLOAD_MANAGER = "ERROR_MODE_DOWNLOAD_MANAGER";
    public static final String ERROR_MODE_CANT_WRITE_STORAGE = "ERROR_MODE_CANT_WRITE_STORAGE";
    public static final String ERROR_MODE_DOCUMENT = "ERROR_MODE_DOCUMENT";
}
