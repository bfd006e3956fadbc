/*
 * Closes the track info progress dialog, hands the item and its loaded track to the screen's
 * setTrackInfo, resets the info scroll position and opens the info dialog.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103340$TrackInfoPoster implements Runnable {
    final Audio103340 activity;
    final AudioItem item;
    final LoadedTrack result;

    Audio103340$TrackInfoPoster(Audio103340 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio103340.TRACK_INFO_PROGRESS_DIALOG_ID);
        activity.setTrackInfo(item, result);
        activity.mTrackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(Audio103340.INFO_DIALOG_ID);
    }
}
