/*
 * Shows a date picker set to the caller's calendar date and reports the choice through a
 * DateSelectListener. The dialog never dismisses itself, so each listener must close it from
 * OnDoneButton or OnCancelButton.
 */
package com.midevex.calltimer.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.midevex.calltimer.R;

import java.util.Calendar;

/**
 * Dialog with a date picker opened at the given calendar's date. Done hands the picked date to
 * the listener, Cancel hands over the dialog alone; the listener dismisses it.
 */
public class DatePickerDialog extends Dialog {

    public interface DateSelectListener {
        void OnDoneButton(Dialog dialog, Calendar newDate);

        void OnCancelButton(Dialog dialog);
    }

    /**
     * Read only in onCreate to preset the picker; the dialog never changes it.
     */
    private final Calendar calendar;
    private final DateSelectListener listener;

    public DatePickerDialog(Context context, Calendar calendar, DateSelectListener listener) {
        super(context);
        this.calendar = calendar;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker_dialog);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        // Calendar.MONTH and DatePicker's month are both zero-based, so March is 2 in each and the
        // value passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.date_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new Calendar starts at the current instant, and set(year, month, day)
                // replaces only the date fields, so the time of day when Done was tapped is kept.
                Calendar newDate = Calendar.getInstance();
                newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.OnDoneButton(DatePickerDialog.this, newDate);
            }
        });
        findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCancelButton(DatePickerDialog.this);
            }
        });
    }
}
