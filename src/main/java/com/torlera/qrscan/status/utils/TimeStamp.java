/*
 * Turns the age of a timestamp into text by checking bands that grow in size: under a minute,
 * minutes, hours, one day, then days.
 */
package com.torlera.qrscan.status.utils;

/**
 * Relative time of a scan, such as "just now", "5 minutes ago" or "yesterday".
 */
public class TimeStamp {
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String getTimeAgo(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // A time in the future gives a negative diff, which falls into this first band.
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < 2 * MINUTE) {
            return "a minute ago";
        } else if (diff < HOUR) {
            // Integer division rounds down: 330000 ms (5.5 minutes) / 60000 = 5, giving "5 minutes
            // ago".
            return diff / MINUTE + " minutes ago";
        } else if (diff < 2 * HOUR) {
            return "an hour ago";
        } else if (diff < DAY) {
            return diff / HOUR + " hours ago";
        } else if (diff < 2 * DAY) {
            return "yesterday";
        }
        return diff / DAY + " days ago";
    }
}
