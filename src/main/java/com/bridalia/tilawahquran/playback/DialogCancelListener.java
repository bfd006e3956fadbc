/*
 * Cancel listener that clears the activity's showingTrackInfo flag when its dialog is cancelled.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio103342 activity;

    DialogCancelListener(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
