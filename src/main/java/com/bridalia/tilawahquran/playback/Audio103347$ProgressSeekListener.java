/*
 * Turns drags on the Audio103347 seek bar into seeks and time-label updates; the start and stop of
 * touch tracking are ignored.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.SeekBar;

final class Audio103347$ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio103347 activity;

    Audio103347$ProgressSeekListener(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set by code has fromUser false and is skipped, so the periodic bar updates
        // never feed back into seeks.
        if (fromUser && activity.audioService != null) {
            // The label follows the thumb whether or not playback is active, but the service only
            // seeks while it is.
            if (activity.isPlaybackActive())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
