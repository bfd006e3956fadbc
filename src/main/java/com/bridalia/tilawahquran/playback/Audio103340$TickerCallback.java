/*
 * Each run flips the screen's mCurrentTimeView between VISIBLE and INVISIBLE, so repeated runs
 * make it blink; while the view is null it does nothing.
 */
package com.bridalia.tilawahquran.playback;

import android.view.View;

final class Audio103340$TickerCallback implements Runnable {
    final Audio103340 activity;

    Audio103340$TickerCallback(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.mCurrentTimeView != null) {
            // A GONE view also counts as not visible, so it becomes VISIBLE.
            if (activity.mCurrentTimeView.getVisibility() != View.VISIBLE) {
                activity.mCurrentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.mCurrentTimeView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
