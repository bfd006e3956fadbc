/*
 * Receives the loaded track metadata, removes the progress dialog and clears the pending item. It
 * then copies the item's title and description and the metadata into the activity's trackInfo
 * fields, clears the loader and shows the track info dialog.
 */
package com.bridalia.tilawahquran.playback;

/**
 * Fills in and shows the track info once it is loaded.
 */
final class AudioPlayerInfoCallback implements TrackInfoCallback {

    private final Audio103310 activity;
    private final AudioItem item;

    AudioPlayerInfoCallback(Audio103310 act, AudioItem i) {
        activity = act;
        item = i;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo track) {
        // remove progress dialog
        activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        Audio103310.clearPendingItem(activity);

        // update views
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog. Artist, album and year are then set to empty
        // strings, so values from an earlier track never remain.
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
        // This path has no shoutcast data, so that field is always blanked.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio103310.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;

        // reset the info views
        Audio103310.clearTrackInfoLoader(activity);
        activity.showDialog(Audio103310.TRACK_INFO_DIALOG);
    }
}
