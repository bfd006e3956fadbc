/*
 * Turns drags on the Audio103342 seek bar into seeks and time-label updates; touch start and stop
 * are ignored.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio103342 activity;

    ProgressSeekListener(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Bar changes made by code report fromUser false, so the periodic progress updates never
        // trigger a seek.
        if (fromUser && activity.audioService != null) {
            // The label tracks the thumb in every case, but the service only seeks while it plays
            // from the playlist.
            if (activity.isPlayingFromPlaylist())
                activity.audioService.seekTo(progress);
            activity.setTimeCurrent(Audio103342.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
