/*
 * Shows the track info dialog built from the item alone. The progress dialog, pending item and
 * loader are cleared first. Title and description are then copied from the item, while artist,
 * album, year and shoutcast are blanked.
 */
package com.bridalia.tilawahquran.playback;

/**
 * Shows the track info dialog with only the item's own data.
 */
final class AudioPlaylistInfoRunnable implements Runnable {
    final Audio103310 activity;
    final AudioItem item;

    AudioPlaylistInfoRunnable(Audio103310 audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

     public final void run() {
        this.activity.removeDialog(Audio103310.CANCELABLE_PROGRESS_DIALOG);
        Audio103310.clearPendingItem(this.activity);
        Audio103310.clearTrackInfoLoader(this.activity);
        // Every trackInfo field is overwritten here, so no value from a previously shown track
        // survives into the dialog.
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio103310.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio103310.TRACK_INFO_DIALOG);
    }
}
