/*
 * A click listener for the dismiss button that clears the activity's showingTrackInfo flag, so
 * track info is no longer marked as shown.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the dismiss button is clicked.
 */
final class AudioPlayerDismissListener implements DialogInterface.OnClickListener {

    private final Audio103310 activity;

    AudioPlayerDismissListener(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }
}
