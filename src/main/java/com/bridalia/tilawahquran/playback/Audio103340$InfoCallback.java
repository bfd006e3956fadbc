/*
 * Receives the outcome of loading a track for one item, and passes a loaded track, with the item,
 * to the screen's applyTrackInfo.
 */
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
    public final void onLoadError(String url, int error) {
        // Only ERROR_NO_STATUS and ERROR_MALFORMED record the URL in mLastBadStatusUrl;
        // ERROR_UNREACHABLE and any other code change nothing.
        switch (error) {
            case StreamInfoTask.ERROR_NO_STATUS:
            case StreamInfoTask.ERROR_MALFORMED:
                activity.mLastBadStatusUrl = url;
                break;
            case StreamInfoTask.ERROR_UNREACHABLE:
            default:
                break;
        }
    }
}
