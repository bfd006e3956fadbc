package com.bridalia.tilawahquran.playback;

/**
 * Shows the info of a loaded track.
 */
final class PlayTrackRunnable2 implements Runnable {

    private final AudioPlaylistActivity activity;
    private final AudioItem item;
    private final LoadedTrack result;

    PlayTrackRunnable2(AudioPlaylistActivity act, AudioItem i, LoadedTrack l) {
        activity = act;
        item = i;
        result = l;
    }

    @Override
    public final void run() {
        // remove progress dialog
        activity.removeDialog(3);

        // update views
        activity.setTrackInfo(item, result);
        activity.updateTrackViews();
        activity.showingTrackInfo = true;

        // show track info
        activity.showDialog(2);

        // see if we can locate more info
        activity.loadTrackInfo(item.getId());
    }
}
