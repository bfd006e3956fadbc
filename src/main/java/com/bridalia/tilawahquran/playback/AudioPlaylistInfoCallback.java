/*
 * Receives the loaded track metadata and fills the activity's trackInfo fields from it and from
 * the item. It removes the progress dialog and clears the pending item first, and clears the
 * loader just before the track info dialog is shown.
 */
package com.bridalia.tilawahquran.playback;

/**
 * Fills in and shows the track info once it is loaded.
 */
final class AudioPlaylistInfoCallback implements TrackInfoCallback {
    final Audio103310 activity;
    final AudioItem item;

    AudioPlaylistInfoCallback(Audio103310 audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

     public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        Audio103310.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // When no metadata came back, the dialog is still shown. Artist, album and year are set to
        // empty strings so nothing from the previous track is kept.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // No shoutcast data exists on this path, so that field is always emptied.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio103310.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Audio103310.clearTrackInfoLoader(this.activity);
        this.activity.showDialog(Audio103310.TRACK_INFO_DIALOG);
    }
}
