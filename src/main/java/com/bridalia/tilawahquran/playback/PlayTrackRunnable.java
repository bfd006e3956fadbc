package com.bridalia.tilawahquran.playback;

final class PlayTrackRunnable implements Runnable {
    final Audio103306 activity;
    final AudioItem item;
    final LoadedTrack result;

    PlayTrackRunnable(Audio103306 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio103306.access$3200(activity, item, result);
        Audio103306.access$4600(activity);
        activity.infoDialogShown = true;
        activity.showDialog(2);
        Audio103306.access$4100(activity, item.getId());
    }
}
