package com.bridalia.tilawahquran.playback;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track file and hands them to an {@link InfoCallback2}.
 */
public final class StreamFetchTask extends AsyncTask<String, Void, TrackInfo> implements Cancellable {
    private InfoCallback2 listener;

    public StreamFetchTask(InfoCallback2 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String urls[]) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return (new TrackMetadataBuilder()).setTitle(retriever.extractMetadata(7)).setArtist(retriever.extractMetadata(2) == null ? retriever.extractMetadata(13) : retriever.extractMetadata(2)).setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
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
        listener = null;
    }
}
