package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlayerCancelTaskListener implements DialogInterface.OnCancelListener {

    private final AudioPlayerActivity activity;

    AudioPlayerCancelTaskListener(AudioPlayerActivity act) {
        activity = act;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.trackInfoLoader != null) {
            // cancel worker thread
            activity.trackInfoLoader.cancel(true);

            // clear views
            activity.resetTrackInfoViews();
            activity.clearTrackInfoTask();
            activity.removeDialog(3);
        }
    }
}
