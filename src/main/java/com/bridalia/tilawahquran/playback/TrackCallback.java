package com.bridalia.tilawahquran.playback;

final class TrackCallback implements PlaybackListener {
    final Audio103342 activity;
    final AudioItem item;

    TrackCallback(Audio103342 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.showTrackInfo(item, track);
    }

    @Override
    public final void onLoadError(String s, int i) {
        String message = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        switch (i) {
            case -3:
            case -1:
                activity.lastHtml = s;
                break;
            case -2:
            default:
                break;
        }
    }
}
