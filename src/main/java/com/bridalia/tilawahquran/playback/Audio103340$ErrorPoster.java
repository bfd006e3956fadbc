/*
 * When fetching track information fails, this falls back to the item's own title and description
 * and empties the other fields. It then opens the info dialog in place of the progress dialog.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103340$ErrorPoster implements Runnable {
    final Audio103340 activity;
    final AudioItem item;

    Audio103340$ErrorPoster(Audio103340 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio103340.TRACK_INFO_PROGRESS_DIALOG_ID);
        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        // Reset to 0 so the scroll position starts over for the newly shown information.
        activity.mTrackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(Audio103340.INFO_DIALOG_ID);
    }
}
