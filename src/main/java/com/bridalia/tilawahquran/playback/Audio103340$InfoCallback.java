package com.bridalia.tilawahquran.playback;

final class Audio103340$InfoCallback implements PlaybackListener {
    final Audio103340 activity;
    final AudioItem item;

    Audio103340$InfoCallback(Audio103340 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.applyTrackInfo(item, track);
    }

    @Override
    public final void onLoadError(String s, int i) {
        switch (i) {
            case -3:
            case -1:
                activity.mLastUrl = s;
                break;
            case -2:
            default:
                break;
        }
    }
}
