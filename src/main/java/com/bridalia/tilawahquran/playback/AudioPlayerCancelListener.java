package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlayerCancelListener implements DialogInterface.OnCancelListener {

    private final Audio103310 activity;

    AudioPlayerCancelListener(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // the track info dialog is no longer shown
        activity.showingTrackInfo = false;
    }
}
