/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, such as by the back
 * button, matching what the dismiss-button listener does.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlaylistCancelListener implements DialogInterface.OnCancelListener {
    final Audio103310 activity;

    AudioPlaylistCancelListener(Audio103310 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
