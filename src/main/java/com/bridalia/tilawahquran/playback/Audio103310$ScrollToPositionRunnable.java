/*
 * Scrolls the given view back to the activity's saved trackInfoScrollY, keeping x at 0. The field
 * is read when the runnable runs, not when it is created.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */
final class Audio103310$ScrollToPositionRunnable implements Runnable {

    private final Audio103310 activity;
    private final ScrollView scrollView;

    Audio103310$ScrollToPositionRunnable(Audio103310 act, ScrollView view) {
        activity = act;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
