/*
 * Runs after a failed track info load. It removes the progress dialog and shows a long toast with
 * the unable_to_get_track_info message. It does not touch the pending item or the loader.
 */
package com.bridalia.tilawahquran.playback;

import android.widget.Toast;

/**
 * Reports that the track info could not be loaded.
 */
final class AudioPlaylistInfoErrorRunnable implements Runnable {
    final Audio103310 activity;

    AudioPlaylistInfoErrorRunnable(Audio103310 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

     public final void run() {
        this.activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
