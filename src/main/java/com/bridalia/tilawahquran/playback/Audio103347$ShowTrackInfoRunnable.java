/*
 * Swaps dialog 3 for dialog 2 after loading the given track's details into the Audio103347
 * activity.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103347$ShowTrackInfoRunnable implements Runnable {
    final Audio103347 activity;
    final AudioItem item;
    final LoadedTrack result;

    Audio103347$ShowTrackInfoRunnable(Audio103347 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.updateTrackInfo(item, result);
        // The scroll offset is reset and showingTrackInfo is set before showDialog(2), so the
        // dialog opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
