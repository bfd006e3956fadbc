/*
 * Collects a track's tags through chained setters, each storing one value and returning the same
 * builder, and build() passes all six to the TrackInfo constructor. A tag never set stays null, so
 * building from a fresh builder gives a new TrackInfo whose fields are all null, like
 * TrackInfo.empty() but not the same object.
 */
package com.bridalia.tilawahquran.playback;

/**
 * Builds a {@link TrackInfo} from the tags read one by one.
 */
public final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
