package com.bridalia.tilawahquran.playback;

/**
 * Fills in and shows the track info once it is loaded.
 */
final class AudioPlaylistInfoCallback implements InfoCallback2 {
    final AudioPlaylistActivity activity;
    final AudioItem item;

    AudioPlaylistInfoCallback(AudioPlaylistActivity audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

     public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        this.activity.updateTrackViews();
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoViews();
        this.activity.showDialog(2);
    }
}
