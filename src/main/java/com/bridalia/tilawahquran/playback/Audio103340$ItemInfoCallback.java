/*
 * Fills the screen's track info fields once an item's metadata arrives, then swaps the progress
 * dialog for the info dialog; the title and description always come from the item.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103340$ItemInfoCallback implements TrackInfoCallback {
    final Audio103340 activity;
    final AudioItem item;

    Audio103340$ItemInfoCallback(Audio103340 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        activity.removeDialog(Audio103340.TRACK_INFO_PROGRESS_DIALOG_ID);
        // Cleared so that ProgressCancelListener, which checks this field, finds no task left to
        // cancel.
        activity.mTrackInfoTask = null;
        activity.mTrackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, not null.
        if (trackinfo != null) {
            activity.mTrackInfoArtist = trackinfo.getArtist();
            activity.mTrackInfoAlbum = trackinfo.getAlbum();
            activity.mTrackInfoYear = trackinfo.getYear();
        } else {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        activity.mTrackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.mPendingItem = null;
        activity.showDialog(Audio103340.INFO_DIALOG_ID);
    }
}
