package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its Shoutcast server's status page (/7.html on the stream's host)
 * and hands it to a {@link PlaybackListener}.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, LoadedTrack> implements Cancellable {
    /** The status page is not a Shoutcast status line. */
    public static final int ERROR_MALFORMED = -1;
    /** The stream's host could not be reached. */
    public static final int ERROR_UNREACHABLE = -2;
    /** The stream's host answered with an error instead of the status page. */
    public static final int ERROR_NO_STATUS = -3;

    private PlaybackListener listener;
    private String url;
    private int error;

    public StreamInfoTask(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected final LoadedTrack doInBackground(String urls[]) {
        url = urls[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // A Shoutcast server sends its stream instead of the status page to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_NO_STATUS;
                    return LoadedTrack.empty();
                }
                LoadedTrack track = parse(read(connection.getInputStream()));
                if (track == null) {
                    error = ERROR_MALFORMED;
                    return LoadedTrack.empty();
                }
                return track;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = ERROR_UNREACHABLE;
            return LoadedTrack.empty();
        }
    }

    @Override
    protected final void onPostExecute(LoadedTrack track) {
        if (!isCancelled() && listener != null) {
            if (error != 0)
                listener.onLoadError(url, error);
            listener.onTrackLoaded(track);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Parses the status line inside the page's body:
     * currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
     * @return the status, or null when the page holds no such line
     */
    private static LoadedTrack parse(String html) {
        int start = html.indexOf("<body>");
        int end = html.indexOf("</body>", start);
        if (start == -1 || end == -1)
            return null;
        String fields[] = html.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7)
            return null;
        try {
            return new LoadedTrack(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
