/*
 * Opens dialog 2 for an item using only its title and description, with the other info fields
 * blanked.
 */
package com.bridalia.tilawahquran.playback;

final class ShowItemInfoRunnable implements Runnable {
    final Audio103342 activity;
    final AudioItem item;

    ShowItemInfoRunnable(Audio103342 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The item and task references are cleared and the tag fields are set to empty strings,
        // not null, so values left from an earlier item are not shown.
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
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
