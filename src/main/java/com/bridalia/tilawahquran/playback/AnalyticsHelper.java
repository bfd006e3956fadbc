package com.bridalia.tilawahquran.playback;

// A plain stand-in: the app's analytics are not part of this build.

/**
 * The analytics hooks the about dialog calls.
 */
final class AnalyticsHelper {

    /** Returns the analytics notice for the about dialog; there is none without analytics. */
    static String getAnalyticsNotice() {
        return null;
    }
}
