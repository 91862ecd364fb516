/*
 * Sends the time picked in the dialog to the web view callback saved in TimePickerRunnable, as a
 * JSON-like string with zero-padded hour and minute.
 */
package com.elnodex.omnivox.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
   public final TimePickerRunnable runnable;

   public TimeSetListener(TimePickerRunnable runnable) {
      this.runnable = runnable;
   }

   public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
      // Picking 9:05 sends {'Value':'09:05'}; single quotes are used, not standard JSON double
      // quotes.
      this.runnable.activity.sendToWebView(this.runnable.callback, new StringBuilder("{'Value':'").append(String.format("%02d:%02d", hourOfDay, minute)).append("'}").toString());
   }
}
