/*
 * Forwards a loaded track, together with the item this listener was built for, to the activity's
 * onTrackInfoLoaded.
 */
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
    public final void onLoadError(String url, int error) {
        // Only the no-status and malformed errors store the failing URL in lastBadStatusUrl. Any
        // other error code is ignored, and a later such error replaces the stored URL.
        switch (error) {
            case StreamInfoTask.ERROR_NO_STATUS:
            case StreamInfoTask.ERROR_MALFORMED:
                // remember the failed response
                activity.lastBadStatusUrl = url;
                break;
        }
    }
}
