/*
 * Shows a DatePicker in an AppCompat dialog. When Done is tapped, it passes the chosen date to
 * dateChangedListener and then closes itself.
 */
package com.elnodex.omnivox.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialog;

import com.elnodex.omnivox.R;

import java.util.Calendar;

public class DialogDatePicker extends DialogFragment {

    /**
     * The caller sets these public fields before showing the dialog. The listener is optional.
     * year, month and dayOfMonth preset the picker only when all three differ from -1, and month
     * is zero-based, as in Calendar.
     */
    public DatePicker.OnDateChangedListener dateChangedListener;
    public int year = -1;
    public int month = -1;
    public int dayOfMonth = -1;
    public DatePicker datePicker;

    public DialogDatePicker() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NORMAL, theme = R.style.DialogTheme;

        // The style and theme must be set before the dialog exists, because onCreateDialog reads
        // the theme back through getTheme().
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_date_picker, container);
        datePicker = v.findViewById(R.id.dlgDatePicker);
        Calendar calendar = Calendar.getInstance();
        // The picker starts on January 1 of the year sixteen years back. If the current year is Y,
        // it opens at Y-16, January 1.
        calendar.add(Calendar.YEAR,-16);//go back 16 years
        datePicker.updateDate(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        // The same Calendar is reused for the lower bound: 1900, January 1. set leaves the
        // time-of-day fields as they were, so the minimum keeps the current clock time.
        calendar.set(1900, Calendar.JANUARY, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        if (dayOfMonth != -1 && month != -1 && year != -1) {
            // Runs after the default date, so a preset date from the caller replaces it.
            datePicker.updateDate(year, month, dayOfMonth);
        }
        v.findViewById(R.id.dlgDatePickerBtnDone).setOnClickListener(doneClickListener);
        getDialog().setTitle(R.string.Pick_date_title);
        return v;
    }

    public View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year =  datePicker.getYear();
            if (dateChangedListener != null) {
                dateChangedListener.onDateChanged(datePicker, year, month, day);
            }
            dismiss();
        }
    };
}
