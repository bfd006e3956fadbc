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
                int i = activity.mAudioService.getPosition();
                if (i != -1) {
                    activity.mSeekBar.setProgress(i);
                    activity.setCurrentTime(Audio103340.formatTime(i));
                } else {
                    activity.mSeekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.mAudioService.isPlaying())
                    activity.mSeekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
