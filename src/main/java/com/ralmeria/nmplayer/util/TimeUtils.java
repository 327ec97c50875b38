/*
 * Formats durations, playback positions and dates for display, and parses date strings in several
 * ISO-like shapes into epoch milliseconds, returning 0 when nothing matches.
 */
package com.ralmeria.nmplayer.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    private TimeUtils() {
        // Utility class.
    }

    /**
     * 125 gives "2h 05m", 45 gives "45m", and zero or less gives an empty string.
     */
    @NonNull
    public static String formatDurationMinutes(int totalMinutes) {
        if (totalMinutes <= 0) {
            return "";
        }
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm", hours, minutes);
        }
        return String.format(Locale.US, "%dm", minutes);
    }

    /**
     * Same output as formatClock.
     */
    @NonNull
    public static String formatDuration(long milliseconds) {
        return formatClock(milliseconds);
    }

    /**
     * Drops the milliseconds, then shows hours only when there are any. 3,725,000 ms is 3725 s,
     * shown as "1:02:05", while 65,000 ms shows "01:05". Negative input clamps to "00:00".
     */
    @NonNull
    public static String formatClock(long milliseconds) {
        long seconds = Math.max(0L, milliseconds / 1000L);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long remainingSeconds = seconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, remainingSeconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, remainingSeconds);
    }

    /**
     * Uses the device locale and default time zone; zero or a negative value means unset.
     */
    @NonNull
    public static String formatDate(long timestampMillis) {
        if (timestampMillis <= 0L) {
            return "Not set";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(timestampMillis));
    }

    public static long parseDate(@Nullable String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0L;
        }
        String normalized = value.trim();
        // SimpleDateFormat's Z pattern takes offsets like +0000 or +0530 but not a literal Z or
        // +05:30, so both forms are rewritten before parsing.
        if (normalized.endsWith("Z")) {
            normalized = normalized.substring(0, normalized.length() - 1) + "+0000";
        }
        normalized = normalized.replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");

        // Ordered longest first because parse(String) can succeed on just the leading part of the
        // text. If the date-only pattern came first, a full timestamp would lose its time.
        String[] patterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd"
        };
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                // Text with no offset is read as UTC, not the device zone.
                if (!pattern.endsWith("Z")) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                Date date = format.parse(normalized);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception ignored) {
                // Try the next format.
            }
        }

        // Fall back to a plain numeric value.
        try {
            // A plain digit string is taken as epoch milliseconds unchanged; anything else gives
            // 0.
            return Long.parseLong(normalized);
        } catch (Exception ignored) {
            return 0L;
        }
    }
}
