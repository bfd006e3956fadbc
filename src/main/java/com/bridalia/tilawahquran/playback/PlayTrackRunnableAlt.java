package com.bridalia.tilawahquran.playback;

final class PlayTrackRunnableAlt implements Runnable {
    final Audio103309 activity;
    final AudioItem item;
    final LoadedTrack result;

    PlayTrackRunnableAlt(Audio103309 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio103309.access$3200(activity, item, result);
        Audio103309.access$4600(activity);
        activity.infoDialogShown = true;
        activity.showDialog(2);
        Audio103309.access$4100(activity, item.getId());
    }
}
