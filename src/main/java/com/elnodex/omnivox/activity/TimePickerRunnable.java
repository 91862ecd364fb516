/*
 * Shows a 24-hour time picker preset to the given hour and minute. The chosen time goes to
 * TimeSetListener, which sends it to the named web view callback.
 */
package com.elnodex.omnivox.activity;

import android.app.TimePickerDialog;

public class TimePickerRunnable implements Runnable {
   public final OVXWebViewActivity activity;
   public final String callback;
   public final int hour;
   public final int minute;

   public TimePickerRunnable(OVXWebViewActivity activity, String callback, int hour, int minute) {
      this.activity = activity;
      this.callback = callback;
      this.hour = hour;
      this.minute = minute;
   }

   /**
    * The final true selects the 24-hour view.
    */
   public void run() {
      (new TimePickerDialog(this.activity, new TimeSetListener(this), this.hour, this.minute, true)).show();
   }
}
