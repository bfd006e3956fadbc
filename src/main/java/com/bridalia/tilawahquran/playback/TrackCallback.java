/*
 * Forwards a loaded track to showTrackInfo and, on a load error, remembers the URL for some error
 * codes only.
 */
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
    public final void onLoadError(String url, int error) {
        // Only ERROR_NO_STATUS and ERROR_MALFORMED record the URL; for example ERROR_UNREACHABLE,
        // or any other code, leaves lastBadStatusUrl unchanged.
        switch (error) {
            case StreamInfoTask.ERROR_NO_STATUS:
            case StreamInfoTask.ERROR_MALFORMED:
                activity.lastBadStatusUrl = url;
                break;
            case StreamInfoTask.ERROR_UNREACHABLE:
            default:
                break;
        }
    }
}
