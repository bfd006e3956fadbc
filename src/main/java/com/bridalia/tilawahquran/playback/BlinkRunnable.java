package com.bridalia.tilawahquran.playback;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio103306 activity;

    BlinkRunnable(Audio103306 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkOn) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
