package com.bridalia.tilawahquran.playback;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio103306 activity;

    LoadCancelListener(Audio103306 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            Audio103306.access$5300(activity);
            Audio103306.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
