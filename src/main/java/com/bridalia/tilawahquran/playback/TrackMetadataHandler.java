/*
 * Fills the Audio103342 track-info fields from loaded tag metadata and opens dialog 2 in place of
 * dialog 3.
 */
package com.bridalia.tilawahquran.playback;

final class TrackMetadataHandler implements TrackInfoCallback {
    final Audio103342 activity;
    final AudioItem item;

    TrackMetadataHandler(Audio103342 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result gives empty strings; a non-null one copies its getters as they are, so a
        // field can still be null.
        if (trackinfo != null) {
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path, and the task reference is cleared
        // before showDialog(2).
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
