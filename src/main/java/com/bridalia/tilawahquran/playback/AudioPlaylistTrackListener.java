package com.bridalia.tilawahquran.playback;

/**
 * Receives the result of loading a track.
 */
final class AudioPlaylistTrackListener implements PlaybackListener {

    private final Audio103310 activity;
    private final AudioItem item;

    AudioPlaylistTrackListener(Audio103310 act, AudioItem i) {
        activity = act;
        item = i;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loaded) {
        Audio103310.onTrackInfoLoaded(activity, item, loaded);
    }

    @Override
    public final void onLoadError(String html, int errorCount) {
        String errorInfo = "onError: " + errorCount + " for: " + html;

        switch (errorCount) {
            case -3:
            case -1:
                // remember the failed response
                activity.lastHtml = html;
                break;
        }
    }
}
