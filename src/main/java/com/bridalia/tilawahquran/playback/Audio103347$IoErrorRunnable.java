/*
 * Shows dialog 2 with only the item's own title and description. It first removes dialog 3 and
 * drops the task and its pending item, then clears album, artist, year and Shoutcast to empty
 * strings and resets the scroll offset to the top.
 */
package com.bridalia.tilawahquran.playback;

final class Audio103347$IoErrorRunnable implements Runnable {
    final Audio103347 activity;
    final AudioItem item;

    Audio103347$IoErrorRunnable(Audio103347 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
