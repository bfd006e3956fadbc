package com.bridalia.tilawahquran.playback;

/**
 * Receives the tags of a track file, read by a {@link MetadataLoadTask} or a {@link StreamFetchTask}.
 */
public interface TrackInfoCallback {

    /**
     * Called on the UI thread with the track's tags.
     * @param info the tags, or {@link TrackInfo#empty()} when the file could not be read
     */
    void onMetadataLoaded(TrackInfo info);
}
