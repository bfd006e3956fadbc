/*
 * Removes dialog 3 and shows the unable_to_get_track_info message in a long toast; no other dialog
 * takes its place.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.Toast;

final class Audio103347$NoItemRunnable implements Runnable {
    final Audio103347 activity;

    Audio103347$NoItemRunnable(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
