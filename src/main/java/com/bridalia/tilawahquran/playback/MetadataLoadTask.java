/*
 * Reads the tags of an audio file off the UI thread and hands the result to a TrackInfoCallback.
 * doInBackground passes its parameters to extractMetadata, which uses only the first descriptor.
 * On a null descriptor or a retriever failure the result is TrackInfo.empty(). onCancelled drops
 * the listener, so a cancelled task delivers nothing.
 */
package com.bridalia.tilawahquran.playback;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask implements Cancellable {
    private TrackInfoCallback listener;

    public MetadataLoadTask(TrackInfoCallback listener) {
        this.listener = listener;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException, which the outer catch rethrows as it
     * is.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor descriptors[]) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (descriptors[0] != null)
                try {
                    // The start offset and length limit reading to the asset's region within the
                    // underlying file.
                    retriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(), descriptors[0].getLength());
                    // Artist falls back to album artist when the artist tag is null; any other
                    // field can be null if its tag is absent.
                    TrackInfo info = (new TrackMetadataBuilder()).setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) == null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
                    return info;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // The release runs after build() has produced the result and before the method
                    // returns, on success and on failure alike.
                    retriever.release();
                }
            return TrackInfo.empty();
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not.
            throw MetadataLoadTask.<RuntimeException>sneakyThrow(throwable);
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackInfo info = (TrackInfo) obj;
        // The listener is skipped if the task was cancelled or the listener was already cleared.
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded(info);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
