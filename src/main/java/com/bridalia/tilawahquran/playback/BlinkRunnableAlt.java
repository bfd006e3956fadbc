package com.bridalia.tilawahquran.playback;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio103309 activity;

    BlinkRunnableAlt(Audio103309 activity) {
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
