/*
 * Clears the screen's mShowingTrackInfo flag when the track info dialog's button is clicked; the
 * info callbacks and posters set it before showing that dialog.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class Audio103340$OkClickListener implements DialogInterface.OnClickListener {
    final Audio103340 activity;

    Audio103340$OkClickListener(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mShowingTrackInfo = false;
    }
}
