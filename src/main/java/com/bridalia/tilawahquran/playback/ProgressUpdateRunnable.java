/*
 * Copies the service position to the Audio103342 seek bar and time label, and reposts itself each
 * second while the service is playing.
 */
package com.bridalia.tilawahquran.playback;

final class ProgressUpdateRunnable implements Runnable {
    final Audio103342 activity;

    ProgressUpdateRunnable(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still set on the bar as it is, but the label shows 0:00
                // rather than a formatted -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio103342.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                // The loop ends by itself once playback stops; it reposts
                // activity.positionUpdater, which need not be this instance.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
