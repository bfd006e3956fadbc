/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY, reading it when it runs;
 * Audio103347$IoErrorRunnable sets that offset to 0 before showing dialog 2.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.ScrollView;

final class Audio103347$ScrollToDescriptionRunnable implements Runnable {
    final Audio103347 activity;
    final ScrollView scrollView;

    Audio103347$ScrollToDescriptionRunnable(Audio103347 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
