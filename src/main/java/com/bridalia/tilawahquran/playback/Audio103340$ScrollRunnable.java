/*
 * Scrolls the given ScrollView to the vertical offset in the screen's mTrackInfoScrollY, reading
 * that field when it runs rather than when it is built.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.ScrollView;

final class Audio103340$ScrollRunnable implements Runnable {
    final Audio103340 activity;
    final ScrollView scrollView;

    Audio103340$ScrollRunnable(Audio103340 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.mTrackInfoScrollY);
    }
}
