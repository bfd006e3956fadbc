package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlaylistCancelListener implements DialogInterface.OnCancelListener {
    final AudioPlaylistActivity activity;

    AudioPlaylistCancelListener(AudioPlaylistActivity audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
