package com.bridalia.tilawahquran.playback;

import java.util.ArrayList;
import java.util.List;

final class TrackInfoHolder {
    final playInterface owner;
    String title;
    String artist;
    String album;
    String path;
    List entries;

    private TrackInfoHolder(playInterface v) {
        owner = v;
        title = "";
        artist = "";
        album = "";
        path = "";
        entries = new ArrayList();
    }

    // The byte parameter is unused; it only distinguishes this constructor.
    TrackInfoHolder(playInterface v, byte marker) {
        this(v);
    }
}
