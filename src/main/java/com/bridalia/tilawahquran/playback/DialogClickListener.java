/*
 * Clears showingTrackInfo on the Audio103342 activity when its dialog reports a click, whichever
 * button which names.
 */
package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio103342 activity;

    DialogClickListener(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
