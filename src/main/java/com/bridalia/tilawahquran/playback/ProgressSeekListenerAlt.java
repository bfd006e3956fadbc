package com.bridalia.tilawahquran.playback;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio103309 activity;

    ProgressSeekListenerAlt(Audio103309 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek())
                activity.audioService.seekTo(i);
            activity.setTimeText(Audio103309.access$3000(i));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
