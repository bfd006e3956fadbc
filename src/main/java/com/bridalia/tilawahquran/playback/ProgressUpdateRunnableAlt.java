package com.bridalia.tilawahquran.playback;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio103309 activity;

    ProgressUpdateRunnableAlt(Audio103309 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeText(Audio103309.access$3000(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                Audio103309.access$4000();
            }
        }
    }
}
