package com.bridalia.tilawahquran.playback;

final class ProgressUpdateRunnable implements Runnable {
    final Audio103306 activity;

    ProgressUpdateRunnable(Audio103306 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeText(Audio103306.access$3000(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                Audio103306.access$4000();
            }
        }
    }
}
