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
            boolean updateServicePlaylist = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                    updateServicePlaylist = true;
                } else {
                    updateServicePlaylist = false;
                }
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio103347_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio103347.access$3800(this.activity, this.activity.playlist);
                Audio103347.access$3100(this.activity, this.activity.getListView());
                Audio103347.access$7100(this.activity);
                this.activity.savePlaylist();
                if (updateServicePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
                Audio103347.access$3300();
                this.activity.highlightCurrentTrack();
                Audio103347.access$4000();
                if (!(this.activity.audioService == null || !this.activity.isServiceBound() || this.activity.audioService.getState() != PlayerState.Paused)) {
                    Audio103347.access$6800(this.activity);
                }
                Audio103347.access$4800();
            }
        } else if ("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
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
                Audio103347.access$3800(this.activity, this.activity.playlist);
                Audio103347.access$3100(this.activity, this.activity.getListView());
                Audio103347.access$7100(this.activity);
                if (updateServicePlaylist2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
                Audio103347.access$4800();
            }
            this.activity.hideProgressAction();
        } else if (!"com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusStr = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
            if (playlistStatusStr != null) {
                switch (PlaylistStatus.valueOf(playlistStatusStr)) {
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
