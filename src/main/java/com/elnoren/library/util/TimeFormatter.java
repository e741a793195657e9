package com.elnoren.library.util;

import java.util.Locale;

/**
 * Formats a duration for display.
 */
public class TimeFormatter {

    public enum Format {
        /**
         * Two-digit fields joined by colons: "01:30", "01:01:40".
         */
        TT
    }

    /**
     * At least minFields fields (seconds, then minutes, then hours) are shown; hours also when
     * there are any. 90000 ms with 2 fields gives "01:30".
     */
    public static String format(long millis, Format format, int minFields) {
        long seconds = millis / 1000;
        long[] fields = {seconds / 3600, seconds / 60 % 60, seconds % 60};
        int first = fields[0] > 0 ? 0 : Math.max(0, 3 - minFields);
        StringBuilder text = new StringBuilder();
        for (int i = first; i < fields.length; i++) {
            if (text.length() > 0) {
                text.append(':');
            }
            text.append(String.format(Locale.US, "%02d", fields[i]));
        }
        return text.toString();
    }
}
