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
        LoginActivity host = this.activity;
        host.day = dayOfMonth;
        // monthOfYear is zero-based in both DatePicker and GregorianCalendar, so it passes through
        // unchanged.
        host.month = monthOfYear;
        host.year = year;
        GregorianCalendar active_date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        // The device's date format setting is used, so the shown text varies by locale.
        DateFormat date_format = android.text.format.DateFormat.getDateFormat(host.getApplicationContext());
        host.date.setText(date_format.format(active_date.getTime()));
    }
}
