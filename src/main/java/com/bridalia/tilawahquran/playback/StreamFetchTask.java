/*
 * Reads the tags of a remote audio file on a background thread and hands them to a
 * TrackInfoCallback on the UI thread. The address comes in as the first execute argument. A
 * cancelled task never calls its callback, because onCancelled clears it.
 */
package com.bridalia.tilawahquran.playback;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track file and hands them to an {@link TrackInfoCallback}.
 */
public final class StreamFetchTask extends AsyncTask<String, Void, TrackInfo> implements Cancellable {
    private TrackInfoCallback listener;

    public StreamFetchTask(TrackInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String urls[]) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header map is empty, so the retriever sends no extra request headers.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // When the artist tag is missing, the album artist is used instead; other missing tags
            // reach the builder as null.
            return (new TrackMetadataBuilder()).setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) == null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            // Any runtime failure, such as an address the retriever can't open, gives
            // TrackInfo.empty() instead of ending the task with an exception.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // The retriever is released on success and on failure alike; an IOException from
                // the release is only logged.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo info) {
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded(info);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the callback makes the null check in onPostExecute skip delivery.
        listener = null;
    }
}
