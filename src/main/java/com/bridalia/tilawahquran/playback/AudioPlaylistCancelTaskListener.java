package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
    final AudioPlaylistActivity activity;

    AudioPlaylistCancelTaskListener(AudioPlaylistActivity audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            this.activity.resetTrackInfoViews();
            this.activity.clearTrackInfoTask();
            this.activity.removeDialog(3);
        }
    }
}
