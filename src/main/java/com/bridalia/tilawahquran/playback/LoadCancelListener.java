/*
 * On cancel, stops a pending track-info task, clears the task and item fields, and removes dialog
 * 3.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio103342 activity;

    LoadCancelListener(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, the cancel changes no state and leaves the dialog alone.
        if (activity.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is running.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
