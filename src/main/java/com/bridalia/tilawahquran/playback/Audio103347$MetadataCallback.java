/*
 * Receives the outcome of loading a track for one item for the Audio103347 screen, and passes a
 * loaded track, with the item, to postTrackInfo.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103347$MetadataCallback implements PlaybackListener {
    final Audio103347 activity;
    final AudioItem item;

    Audio103347$MetadataCallback(Audio103347 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.postTrackInfo(item, track);
    }

    @Override
    public final void onLoadError(String url, int error) {
        // Only ERROR_NO_STATUS and ERROR_MALFORMED record the URL in lastBadStatusUrl;
        // ERROR_UNREACHABLE and any other code change nothing.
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
