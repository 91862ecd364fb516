/*
 * Keeps LoginActivity's day, month and year fields in step with the date picker. It shows the
 * chosen date in the activity's date view, formatted with the device's date format.
 */
package app.callbacks;

import android.widget.DatePicker;

import com.elnodex.omnivox.activity.LoginActivity;

import java.text.DateFormat;
import java.util.GregorianCalendar;

public class DateChangeListener implements DatePicker.OnDateChangedListener {
    public final LoginActivity activity;

    public DateChangeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.activity.day = dayOfMonth;
        // monthOfYear is zero-based, as GregorianCalendar expects, so it passes through unchanged;
        // January is 0.
        this.activity.month = monthOfYear;
        this.activity.year = year;
        GregorianCalendar selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.activity.getApplicationContext());
        this.activity.date.setText(dateFormat.format(selectedDate.getTime()));
    }
}
