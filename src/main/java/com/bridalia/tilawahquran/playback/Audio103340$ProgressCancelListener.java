/*
 * Stops a running track info request when the user cancels its progress dialog.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class Audio103340$ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio103340 activity;

    Audio103340$ProgressCancelListener(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Ignored when no task is running; otherwise the task is cancelled and the task, the
        // pending item and the progress dialog are all dropped.
        if (activity.mTrackInfoTask != null) {
            activity.mTrackInfoTask.cancel(true);
            activity.mPendingItem = null;
            activity.mTrackInfoTask = null;
            activity.removeDialog(Audio103340.TRACK_INFO_PROGRESS_DIALOG_ID);
        }
    }
}
