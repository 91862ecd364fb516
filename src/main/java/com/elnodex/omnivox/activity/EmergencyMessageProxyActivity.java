/*
 * Closes itself in onResume right after the superclass call and sets no content, so it never stays
 * on screen.
 */
package com.elnodex.omnivox.activity;

import android.app.Activity;

/**
 * Started under EmergencyMessageActivity in the emergency task. It shows only once the message has
 * closed, and then closes itself so the task ends.
 */
public class EmergencyMessageProxyActivity extends Activity {
    @Override
    public void onResume() {
        super.onResume();
        finish();
    }
}
