package com.calrevan.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels shown above chat messages.
 */
public class TimeDescUtils {

    /**
     * Label for a time in milliseconds, relative to now: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "M月d日 HH:mm" earlier this year and "yyyy年M月d日 HH:mm" before that.
     */
    public static String getTimeDesc(long millis) {
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();

        String pattern;
        if (millis >= dayStart) {
            pattern = "HH:mm";
        } else if (millis >= dayStart - 24 * 60 * 60 * 1000L) {
            pattern = "昨天 HH:mm";
        } else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
