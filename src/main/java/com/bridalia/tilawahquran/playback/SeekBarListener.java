/*
 * Handles seek bar changes made by the user while an audio service exists. It seeks only when the
 * activity is playing its playlist, but it always updates the current time label to the new
 * position. Changes not made by the user are ignored.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio103310 activity;

    SeekBarListener(Audio103310 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio103310.formatTime(progress));
        }
    }

     public final void onStartTrackingTouch(SeekBar seekBar) {
    }

     public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
