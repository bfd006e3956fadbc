/*
 * A click handler for a dialog that only clears the activity's showingTrackInfo flag; which button
 * was pressed is ignored.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the dismiss button is clicked.
 */
final class AudioPlaylistDismissListener implements DialogInterface.OnClickListener {
    final Audio103310 activity;

    AudioPlaylistDismissListener(Audio103310 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
