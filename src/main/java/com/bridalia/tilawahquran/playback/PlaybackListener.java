package com.bridalia.tilawahquran.playback;

/**
 * Receives a live stream's status, read by a {@link StreamInfoTask}.
 */
public interface PlaybackListener {

    /**
     * Called on the UI thread with the stream's status.
     * @param track the status, or {@link LoadedTrack#empty()} after {@link #onLoadError(String, int)}
     */
    void onTrackLoaded(LoadedTrack track);

    /**
     * Called on the UI thread, before {@link #onTrackLoaded(LoadedTrack)}, when the stream's status page could not be read.
     * @param url the stream's address
     * @param error {@link StreamInfoTask#ERROR_MALFORMED}, {@link StreamInfoTask#ERROR_UNREACHABLE} or {@link StreamInfoTask#ERROR_NO_STATUS}
     */
    void onLoadError(String url, int error);
}
