/*
 * Mutable record of a track's title, artist, album and path plus a list of entries, tied to the
 * PlaylistExpander passed in.
 */
package com.bridalia.tilawahquran.playback;

import java.util.ArrayList;
import java.util.List;

final class TrackInfoHolder {
    final PlaylistExpander owner;
    String title;
    String artist;
    String album;
    String path;
    List entries;

    /**
     * The strings and the list start empty, so readers see no null until a field is reassigned.
     */
    private TrackInfoHolder(PlaylistExpander v) {
        owner = v;
        title = "";
        artist = "";
        album = "";
        path = "";
        entries = new ArrayList();
    }

    // The byte parameter is unused; it only distinguishes this constructor.
    TrackInfoHolder(PlaylistExpander v, byte marker) {
        this(v);
    }
}
