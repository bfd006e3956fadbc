/*
 * Each run flips the current-time view between visible and invisible, and the blinkOn flag
 * alternates so that consecutive runs toggle; nothing here reschedules the runnable.
 */
package com.bridalia.tilawahquran.playback;

import android.view.View;

final class Audio103347$BlinkRunnable implements Runnable {
    final Audio103347 activity;

    Audio103347$BlinkRunnable(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With a null view the flag is not flipped either, so it keeps its value until the view
        // exists.
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
