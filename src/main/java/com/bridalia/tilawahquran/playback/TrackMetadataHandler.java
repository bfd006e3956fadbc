package com.bridalia.tilawahquran.playback;

final class TrackMetadataHandler implements InfoCallback2 {
    final Audio103306 activity;
    final AudioItem item;

    TrackMetadataHandler(Audio103306 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audio103306.access$5000(activity);
        activity.infoTitle = item.getTitle();
        if (trackinfo != null) {
            String s = trackinfo.getArtist();
            activity.infoAlbum = trackinfo.getAlbum();
            activity.infoArtist = s;
            activity.infoYear = trackinfo.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoLocation = item.getLocation();
        Audio103306.access$4600(activity);
        activity.infoDialogShown = true;
        Audio103306.access$5300(activity);
        activity.showDialog(2);
    }
}
