package com.bridalia.tilawahquran.playback;

final class PrepareTrackRunnable implements Runnable {
    final Audio103306 activity;
    final AudioItem item;

    PrepareTrackRunnable(Audio103306 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio103306.access$5000(activity);
        Audio103306.access$5300(activity);
        activity.infoTitle = item.getTitle();
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoLocation = item.getLocation();
        Audio103306.access$4600(activity);
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
