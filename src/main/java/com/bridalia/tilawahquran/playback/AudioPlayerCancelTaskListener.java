/*
 * Runs when a dialog is cancelled while track info is loading. It cancels the loader with
 * interruption allowed, clears the loader and the pending item, and removes the progress dialog.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

/**
 * Handles when the back button or dialog is cancelled.
 */
final class AudioPlayerCancelTaskListener implements DialogInterface.OnCancelListener {

    private final Audio103310 activity;

    AudioPlayerCancelTaskListener(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no loader set, cancelling does nothing.
        if (activity.trackInfoLoader != null) {
            // cancel worker thread
            activity.trackInfoLoader.cancel(true);

            // clear views
            Audio103310.clearTrackInfoLoader(activity);
            Audio103310.clearPendingItem(activity);
            activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        }
    }
}
