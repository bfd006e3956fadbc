package com.bridalia.tilawahquran.playback;

/**
 * Shows the info of a loaded track.
 */
final class Audio103310$ShowTrackInfoRunnable implements Runnable {

    private final Audio103310 activity;
    private final AudioItem item;
    private final LoadedTrack result;

    Audio103310$ShowTrackInfoRunnable(Audio103310 act, AudioItem i, LoadedTrack l) {
        activity = act;
        item = i;
        result = l;
    }

    /**
     * The progress dialog is removed first, and the track fields, scroll reset and
     * showingTrackInfo are all set before the info dialog is shown.
     */
    @Override
    public final void run() {
        // remove progress dialog
        activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);

        // update views
        Audio103310.postTrackInfo(activity, item, result);
        Audio103310.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;

        // show track info
        activity.showDialog(Audio103310.TRACK_INFO_DIALOG);

        // see if we can locate more info
        Audio103310.isNotLastBadStatusUrl(activity, item.getId());
    }
}
