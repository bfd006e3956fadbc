/*
 * Moves the seek bar and the time text to the audio service's position, then reposts the screen's
 * progressRunnable a second later while the service is playing, so the display keeps up during
 * playback.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103340$ProgressRunnable implements Runnable {
    final Audio103340 activity;

    Audio103340$ProgressRunnable(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.mAudioService != null) {
            if (activity.mSeekBar != null) {
                int position = activity.mAudioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00.
                if (position != -1) {
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime(Audio103340.formatTime(position));
                } else {
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.mAudioService.isPlaying())
                    activity.mSeekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
