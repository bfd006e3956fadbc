/*
 * Runs when a dialog is cancelled while a track info loader is still set. It cancels that loader
 * with interruption allowed, then clears the loader and the pending item and removes the progress
 * dialog.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio103310 activity;

    AudioPlaylistCancelTaskListener(Audio103310 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onCancel(DialogInterface dialogInterface) {
        // If no loader is set, nothing happens.
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            Audio103310.clearTrackInfoLoader(this.activity);
            Audio103310.clearPendingItem(this.activity);
            this.activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        }
    }
}
