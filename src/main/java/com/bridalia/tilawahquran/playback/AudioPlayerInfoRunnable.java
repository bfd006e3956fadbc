package com.bridalia.tilawahquran.playback;

/**
 * Shows the track info dialog with only the item's own data.
 */
final class AudioPlayerInfoRunnable implements Runnable {

    private final AudioPlayerActivity activity;
    private final AudioItem item;

    AudioPlayerInfoRunnable(AudioPlayerActivity act, AudioItem i) {
        activity = act;
        item = i;
    }

    @Override
    public final void run() {
        // remove progress dialog
        activity.removeDialog(3);
        activity.clearTrackInfoTask();

        // reset the info views
        activity.resetTrackInfoViews();

        // fill in what the item knows
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        activity.updateTrackViews();
        activity.showingTrackInfo = true;

        // show track info
        activity.showDialog(2);
    }
}
