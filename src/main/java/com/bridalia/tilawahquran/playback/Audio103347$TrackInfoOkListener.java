/*
 * Clears the Audio103347 screen's showingTrackInfo flag when the dialog's button is clicked;
 * TrackInfoDisplayCallback sets it before showing dialog 2.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class Audio103347$TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio103347 activity;

    Audio103347$TrackInfoOkListener(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
