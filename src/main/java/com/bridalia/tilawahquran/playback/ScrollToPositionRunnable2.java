package com.bridalia.tilawahquran.playback;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */
final class ScrollToPositionRunnable2 implements Runnable {

    private final Audio103310 activity;
    private final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio103310 act, ScrollView view) {
        activity = act;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
