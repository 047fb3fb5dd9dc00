/*
 * Creates date or time picker dialogs preset from a Calendar and reports the choice through
 * DateTimeCallback as a full date and time. The part the picker does not ask for is read from the
 * same Calendar when the callback fires. Both dialog subclasses are cancelable, have a localized
 * title, and have a Cancel button that cancels the dialog.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.uzmap.pkg.uzcore.UiStrings;

import java.util.Calendar;

public class PickerDialogs {

    static class DateDialog extends DatePickerDialog {
        DateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            this.setCancelable(true);
            this.setTitle(UiStrings.selectDateText);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DateDialog.this.cancel();
                        }
                    });
        }

        /**
         * Empty override: the superclass onStop does not run when this dialog stops.
         */
        protected void onStop() {

        }
    }

    /**
     * month is 1-based (January is 1) and hour is on the 24-hour clock.
     */
    public interface DateTimeCallback {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    /**
     * Modes 0 and 2 both give a date picker and mode 1 gives a time picker. Any other mode returns
     * null, which disableAllCaps passes through unchanged. The dialog is returned without being
     * shown.
     */
    public static AlertDialog createPicker(Context context, int mode, final Calendar calendar,
            final DateTimeCallback callback) {
        AlertDialog picker = null;
        if (0 == mode || 2 == mode) {
            DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (callback != null) {
                        // DatePicker months are 0-based, so picking 5 March arrives as monthOfYear
                        // 2 and is reported as 3.
                        callback.onDateTimeSet(year, monthOfYear + 1, dayOfMonth,
                                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    }
                }
            };
            picker = new DateDialog(context, onDateSet, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        } else if (1 == mode) {
            TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (callback != null) {
                        // Calendar.MONTH is 0-based as well, so it gets the same +1.
                        callback.onDateTimeSet(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                                hourOfDay, minute);
                    }
                }
            };
            picker = new TimeDialog(context, onTimeSet, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        }
        DialogUtil.disableAllCaps(picker);
        return picker;
    }

    static class TimeDialog extends TimePickerDialog {
        TimeDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute) {
            // true selects the 24-hour view.
            super(context, callBack, hourOfDay, minute, true);
            this.setCancelable(true);
            this.setTitle(UiStrings.selectTimeText);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TimeDialog.this.cancel();
                        }
                    });
        }

        protected void onStop() {

        }
    }
}
