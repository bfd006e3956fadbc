package com.bridalia.tilawahquran.playback;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio103310 activity;

    SeekBarListener(Audio103310 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(i);
            }
            this.activity.setCurrentTime(Audio103310.formatTime(i));
        }
    }

     public final void onStartTrackingTouch(SeekBar seekBar) {
    }

     public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
