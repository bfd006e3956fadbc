package com.bridalia.tilawahquran.playback;

/**
 * Shows the track info dialog with only the item's own data.
 */
final class AudioPlayerInfoRunnable implements Runnable {

    private final Audio103310 activity;
    private final AudioItem item;

    AudioPlayerInfoRunnable(Audio103310 act, AudioItem i) {
        activity = act;
        item = i;
    }

    /**
     * Shows the dialog without fetched metadata.
     */
    @Override
    public final void run() {
        // remove progress dialog
        activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        Audio103310.clearPendingItem(activity);

        // reset the info views
        Audio103310.clearTrackInfoLoader(activity);

        // fill in what the item knows
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are emptied so values from an earlier track are not
        // shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio103310.resetTrackInfoScrollY(activity);
        // Set before the dialog shows; the dismiss listener sets it back to false.
        activity.showingTrackInfo = true;

        // show track info
        activity.showDialog(Audio103310.TRACK_INFO_DIALOG);
    }
}
