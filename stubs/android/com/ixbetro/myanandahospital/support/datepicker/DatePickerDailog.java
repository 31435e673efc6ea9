/*
 * Stand-in for the vendored date picker dialog (which no registry serves), written from its
 * callers: a Dialog holding an android.widget.DatePicker opened on the given calendar's date, with
 * Cancel and OK (done) buttons that report to the DatePickerListner. Its views are built in code.
 */
package com.ixbetro.myanandahospital.support.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DatePickerDailog extends Dialog {

    public interface DatePickerListner {
        /** The picked date, on a copy of the calendar the dialog was opened with. */
        void onDoneButton(Dialog dialog, Calendar calendar);

        void onCancelButton(Dialog dialog);
    }

    private final DatePicker datePicker;

    public DatePickerDailog(Context context, final Calendar calendar, final DatePickerListner listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        Button cancel = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelButton(DatePickerDailog.this);
            }
        });
        Button done = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.clearFocus();
                Calendar picked = (Calendar) calendar.clone();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.onDoneButton(DatePickerDailog.this, picked);
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(done);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(datePicker);
        root.addView(buttons);
        setContentView(root);
    }

    public void setMaxDate(Calendar maxDate) {
        datePicker.setMaxDate(maxDate.getTimeInMillis());
    }
}
