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
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent(Audio103342.formatTime(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
