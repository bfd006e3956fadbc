/*
 * Copies the service position to the Audio103347 seek bar and time label, then reposts itself
 * every second while the service is playing.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103347$ProgressUpdateRunnable implements Runnable {
    final Audio103347 activity;

    Audio103347$ProgressUpdateRunnable(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, while the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // The one-second loop stops by itself on pause or stop; it reposts whatever
                // activity.progressRunnable holds, not necessarily this instance.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
