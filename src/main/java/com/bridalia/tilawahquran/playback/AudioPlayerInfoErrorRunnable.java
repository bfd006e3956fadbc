package com.bridalia.tilawahquran.playback;

import android.widget.Toast;

/**
 * Reports that the track info could not be loaded.
 */
final class AudioPlayerInfoErrorRunnable implements Runnable {

    private final Audio103310 activity;

    AudioPlayerInfoErrorRunnable(Audio103310 act) {
        activity = act;
    }

    /**
     * Only the progress dialog is removed; the pending item and loader are left as they are.
     */
    @Override
    public final void run() {
        // remove progress dialog
        activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);

        // show error
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
