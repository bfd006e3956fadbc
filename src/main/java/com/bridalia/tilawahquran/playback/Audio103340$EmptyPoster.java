/*
 * Closes the track info progress dialog and shows the unable_to_get_track_info message as a long
 * toast when no track information could be had.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.Toast;

final class Audio103340$EmptyPoster implements Runnable {
    final Audio103340 activity;

    Audio103340$EmptyPoster(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio103340.TRACK_INFO_PROGRESS_DIALOG_ID);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
