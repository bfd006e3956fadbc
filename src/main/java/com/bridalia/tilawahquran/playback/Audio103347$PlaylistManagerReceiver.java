/*
 * Handles playlist manager broadcasts for the audio activity. On a loaded or expanded playlist, it
 * takes the manager's current playlist and keeps the activity's repeat and playlist modes. It then
 * syncs and rebinds the list and, when allowed, pushes the playlist into the audio service. A
 * not-loaded broadcast asks the activity to expand the playlist. An ERROR broadcast with
 * ERROR_EXPANDING status hides the progress action.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103347$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio103347 activity;

    public Audio103347$PlaylistManagerReceiver(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This decision is made before activity.playlist is replaced, so isSameAs compares the
            // service's playlist against the old one. No service gives false. A service with no
            // playlist, or the same playlist, gives true. A different playlist gives false, so the
            // service keeps its own list.
            boolean updateServicePlaylist = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                    updateServicePlaylist = true;
                } else {
                    updateServicePlaylist = false;
                }
            }
            // The modes are read before the swap so the incoming playlist inherits the current
            // settings.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio103347_PlaylistManager.getCurrentPlaylist();
            // If the manager has no current playlist, the activity, the service and the progress
            // controller are all left as they were.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the loaded path saves the playlist; the expanded path below does not.
                this.activity.savePlaylist();
                // setPlaylist must come before reloadPlaylist so the reload works on the new list.
                // The flag is true only when audioService was non-null.
                if (updateServicePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
                this.activity.refreshSeekBar();
                // The progress controller restarts only when the service exists, is connected and
                // is Paused, which matches what the service receiver does on Paused.
                if (!(this.activity.audioService == null || !this.activity.isServiceConnected || this.activity.audioService.getState() != PlayerState.Paused)) {
                    this.activity.startProgressController();
                }
            }
        } else if ("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This branch follows the same order as the loaded branch: decide on the service
            // update, read the modes, then swap the playlist.
            boolean updateServicePlaylist2 = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                    updateServicePlaylist2 = true;
                } else {
                    updateServicePlaylist2 = false;
                }
            }
            RepeatMode repeatMode2 = this.activity.getRepeatMode();
            PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio103347_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (updateServicePlaylist2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
            }
            // The progress action is hidden even when no expanded playlist is available.
            this.activity.hideProgressAction();
        } else if (!"com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusStr = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
            if (playlistStatusStr != null) {
                // The null check guards only a missing status. A status string that names no
                // PlaylistStatus constant still makes valueOf throw.
                switch (PlaylistStatus.valueOf(playlistStatusStr)) {
                    // Only a failed expansion hides the progress action; every other status leaves
                    // it showing.
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
