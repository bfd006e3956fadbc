/*
 * Fills the Audio103347 screen's track info fields once an item's metadata arrives, then swaps
 * dialog 3 for dialog 2; the title and description always come from the item.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103347$TrackInfoDisplayCallback implements TrackInfoCallback {
    final Audio103347 activity;
    final AudioItem item;

    Audio103347$TrackInfoDisplayCallback(Audio103347 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        activity.removeDialog(3);
        // Cleared along with pendingTrackItem below, so the screen holds no request once the
        // result is shown.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, not null.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
