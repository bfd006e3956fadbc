package com.bridalia.tilawahquran.playback;

/**
 * Shows the track info dialog with only the item's own data.
 */
final class AudioPlaylistInfoRunnable implements Runnable {
    final AudioPlaylistActivity activity;
    final AudioItem item;

    AudioPlaylistInfoRunnable(AudioPlaylistActivity audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

     public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoTask();
        this.activity.resetTrackInfoViews();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        this.activity.updateTrackViews();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
