package com.bridalia.tilawahquran.playback;

import android.view.View;

/**
 * Toggles the current time view so that it blinks.
 */
final class Audio103310$BlinkRunnable implements Runnable {

    private final Audio103310 activity;

    Audio103310$BlinkRunnable(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void run() {
        // Each run flips blinkOn, so repeated posts alternate between visible and invisible; while
        // the view is null, blinkOn is left unchanged.
        if (activity.currentTimeView != null) {
            // post the opposite of what is currently set
            if (activity.blinkOn)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
