/*
 * Applies the user's seek bar drags: the time text follows each new position, but the audio
 * service seeks only while a playlist is playing.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.SeekBar;

final class Audio103340$SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio103340 activity;

    Audio103340$SeekListener(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Programmatic updates arrive with fromUser false and are ignored, so they never trigger a
        // seek.
        if (fromUser && activity.mAudioService != null) {
            if (activity.isPlayingPlaylist())
                activity.mAudioService.seekTo(progress);
            activity.setCurrentTime(Audio103340.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
