/*
 * When dialog 3 is cancelled, this cancels the running track-info task with cancel(true), drops
 * its pending item and removes the dialog.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class Audio103347$ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio103347 activity;

    Audio103347$ProgressCancelListener(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, cancelling does nothing more, and dialog 3 is not removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
