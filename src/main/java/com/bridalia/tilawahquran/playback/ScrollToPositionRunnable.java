/*
 * Scrolls the view to x 0 and the activity's trackInfoScrollY when run.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio103342 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio103342 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when run, not when built, so it reflects the latest stored value.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
