package com.bridalia.tilawahquran.playback;

/**
 * Fills in and shows the track info once it is loaded.
 */
final class AudioPlayerInfoCallback implements InfoCallback2 {

    private final AudioPlayerActivity activity;
    private final AudioItem item;

    AudioPlayerInfoCallback(AudioPlayerActivity act, AudioItem i) {
        activity = act;
        item = i;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo track) {
        // remove progress dialog
        activity.removeDialog(3);
        activity.clearTrackInfoTask();

        // update views
        activity.trackInfoTitle = item.getTitle();
        if (track != null) {
            activity.trackInfoArtist = track.getArtist();
            activity.trackInfoAlbum = track.getAlbum();
            activity.trackInfoYear = track.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        activity.updateTrackViews();
        activity.showingTrackInfo = true;

        // reset the info views
        activity.resetTrackInfoViews();
        activity.showDialog(2);
    }
}
