package com.bridalia.tilawahquran.playback;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio103347 activity;

    ProgressUpdateRunnableAlt(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
