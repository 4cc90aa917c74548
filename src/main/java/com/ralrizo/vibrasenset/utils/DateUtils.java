package com.ralrizo.vibrasenset.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings in the forms the app stores and sends: days as yyyy-MM-dd.
 */
public class DateUtils {

    public static String getTodaysDateInYYYYMMDD() {
        // Locale.US keeps ASCII digits whatever the device language, so stored day strings stay
        // alike and compare as text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getTodaysDateInYYYYMMDDHHMMSS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Returns the date unchanged when it does not parse with fromPattern.
     */
    public static String changeDateFormat(String fromPattern, String toPattern, String date) {
        // A new SimpleDateFormat on each call, because that class is not thread-safe and must not
        // be shared.
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            GlobalVar.printLog("DateUtils", "changeDateFormat: " + e.getMessage());
            return date;
        }
    }
}
