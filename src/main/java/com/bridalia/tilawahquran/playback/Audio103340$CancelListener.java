/*
 * Clears the screen's mShowingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class Audio103340$CancelListener implements DialogInterface.OnCancelListener {
    final Audio103340 activity;

    Audio103340$CancelListener(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.mShowingTrackInfo = false;
    }
}
