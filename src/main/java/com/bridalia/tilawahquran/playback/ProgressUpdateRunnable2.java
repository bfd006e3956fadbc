package com.bridalia.tilawahquran.playback;

/**
 * Used to determine player progress and update views.
 */
final class ProgressUpdateRunnable2 implements Runnable {

    private final AudioPlaylistActivity activity;

    ProgressUpdateRunnable2(AudioPlaylistActivity act) {
        activity = act;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // update position
                int currentPosition = activity.audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(AudioPlaylistActivity.formatTime(currentPosition));
                }
                else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime("0:00");
                }

                // plan next update... stop when not playing
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, PROGRESS_UPDATE_INTERVAL);
            }
            else AudioPlaylistActivity.updatePlayerViews();
        }
    }

    private static final int PROGRESS_UPDATE_INTERVAL = 1 * 1000;
}
