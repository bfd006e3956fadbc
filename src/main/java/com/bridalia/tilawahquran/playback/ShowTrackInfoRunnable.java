/*
 * Replaces dialog 3 with dialog 2 after applying the loaded stream metadata to the Audio103342
 * activity.
 */
package com.bridalia.tilawahquran.playback;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio103342 activity;
    final AudioItem item;
    final LoadedTrack result;

    ShowTrackInfoRunnable(Audio103342 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio103342.applyStreamMetadata(activity, item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // This call comes after the dialog is shown, with the item's id; its return value is
        // discarded.
        activity.isNotLastBadStatusUrl(item.getId());
    }
}
