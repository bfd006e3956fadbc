/*
 * Flips the Audio103342 time view between visible and invisible on each run, alternating through
 * blinkOn; scheduling is left to the caller.
 */
package com.bridalia.tilawahquran.playback;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio103342 activity;

    BlinkRunnable(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A missing view leaves blinkOn unchanged, so blinking resumes in the same phase.
        if (activity.timeCurrentView != null) {
            if (activity.blinkOn) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
