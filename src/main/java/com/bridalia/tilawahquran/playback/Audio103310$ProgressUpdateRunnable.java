/*
 * Refreshes the seek bar and current time label from the audio service's position. It then reposts
 * the activity's progressRunnable on the seek bar every second while the service is still playing,
 * so one post starts a loop that ends by itself once playback stops. Nothing happens when the
 * service or seek bar is null.
 */
package com.bridalia.tilawahquran.playback;

/**
 * Used to determine player progress and update views.
 */
final class Audio103310$ProgressUpdateRunnable implements Runnable {

    private final Audio103310 activity;

    Audio103310$ProgressUpdateRunnable(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // update position
                int currentPosition = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar as is, but the label shows 0:00
                // instead of formatting it.
                if (currentPosition != -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(Audio103310.formatTime(currentPosition));
                }
                else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime("0:00");
                }

                // plan next update... stop when not playing
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, PROGRESS_UPDATE_INTERVAL);
            }
        }
    }

    private static final int PROGRESS_UPDATE_INTERVAL = 1 * 1000;
}
