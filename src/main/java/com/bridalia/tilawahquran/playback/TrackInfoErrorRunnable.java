/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio103342 activity;

    TrackInfoErrorRunnable(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This is the same dialog id that LoadCancelListener removes on cancel.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
