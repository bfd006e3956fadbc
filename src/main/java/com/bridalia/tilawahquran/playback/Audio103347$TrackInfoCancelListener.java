/*
 * Clears the screen's showingTrackInfo flag, which Audio103347$IoErrorRunnable sets before showing
 * dialog 2, when the dialog it listens to is cancelled.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class Audio103347$TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio103347 activity;

    Audio103347$TrackInfoCancelListener(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
