package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio103306 activity;

    DialogCancelListener(Audio103306 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
