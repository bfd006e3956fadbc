package com.bridalia.tilawahquran.playback;

import java.util.Locale;

/**
 * Formats the times of the music controls.
 */
final class TimeFormatter {

    /** Formats a time in milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    static String format(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
