/*
 * Opens a Holo-styled date picker preset to a yyyy-MM-dd date and reports the chosen day back in
 * the same format, along with the caller's type tag. For the end type, days before the preset date
 * cannot be picked.
 */
package com.ralrizo.vibrasenset.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFilterDialog {

    public static DatePickerDialog showDialog(Context context, String date, String type, DateFilterListener filterListener) {

        final Calendar newCalendar = Calendar.getInstance();

        // Text that cannot be parsed leaves the calendar at the current moment; a null date throws
        // NullPointerException, which is not caught here.
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Date parsedDate = sdf.parse(date);
            newCalendar.setTime(parsedDate);
        } catch (ParseException ignored) {
        }

        DatePickerDialog dp = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog,
                (view, year, monthOfYear, dayOfMonth) -> {

                    final DecimalFormat format = new DecimalFormat("00");

                    // The picker's months are zero-based, hence the +1, and "00" pads to two
                    // digits: monthOfYear 0 and dayOfMonth 5 become "01" and "05".
                    String formattedDate = year + "-" + format.format((monthOfYear + 1)) + "-" + format.format(dayOfMonth);
                    filterListener.onDateSelected(formattedDate, type);
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // When the preset parsed, the minimum is midnight of that day; otherwise it is the current
        // moment.
        if (type.equalsIgnoreCase(DATE_TYPE.END_DATE)) {
            dp.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
        }

        dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dp.show();
        // The dialog is returned already shown, so the caller can keep it to dismiss later.
        return dp;
    }

    public interface DATE_TYPE {
        String START_DATE = "start";
        String END_DATE = "end";
    }

    public interface DateFilterListener {
        void onDateSelected(String date, String type);
    }
}
