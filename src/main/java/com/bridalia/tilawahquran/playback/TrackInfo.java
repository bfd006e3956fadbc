package com.bridalia.tilawahquran.playback;

/**
 * The tags of a track file: title, artist, album, year, duration and genre.
 */
public final class TrackInfo {
    /**
     * One shared instance with every field null, so callers can compare with empty() by identity.
     */
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Any field may be null when its tag is absent. duration is the retriever's text, in
     * milliseconds.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The info of a file whose tags could not be read. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
