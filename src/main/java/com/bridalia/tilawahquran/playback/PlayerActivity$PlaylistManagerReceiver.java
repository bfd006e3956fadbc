package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerActivity$PlaylistManagerReceiver extends BroadcastReceiver {

	final PlayerActivity activity;

	public PlayerActivity$PlaylistManagerReceiver(final PlayerActivity outer) {
		this.activity = outer;
	}

	@Override
	public void onReceive(final Context context, final Intent i) {
		
		boolean isPlaying = true;
		String action = i.getAction();

		if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {	
			
			if (this.activity.player != null && (this.activity.player.getPlaylist() == null || this.activity.player.getPlaylist().isSameAs(this.activity.playlist))) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}

			RepeatMode repeat    = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();

			Playlist playlist = PlayerPlaylistManager.getCurrentPlaylist();

			if (playlist != null){
				
				this.activity.playlist = playlist;

				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.PlayerActivity$createProgramListIfNecessary(this.activity.playlist);
				this.activity.PlayerActivity$createPlaylistIfNecessary(this.activity.getListView());
				this.activity.PlayerActivity$selectCurrentTrack();

				this.activity.updateControls();

				if (isPlaying) {
					this.activity.player.setPlaylist(this.activity.playlist);
					this.activity.player.refresh();
				}
				
				PlayerActivity.PlayerActivity$onPlaybackStarted();
				this.activity.updateCurrentTrack();
				PlayerActivity.PlayerActivity$animateProgress();

				if (this.activity.player != null && this.activity.isReady() && this.activity.player.getState() == PlayerState.Paused) this.activity.PlayerActivity$setPlayerIcons();

				PlayerActivity.PlayerActivity$refreshCacheState();
			}

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			this.activity.onPlaylistNotLoaded();

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			if (this.activity.player != null && (this.activity.player.getPlaylist() == null || this.activity.player.getPlaylist().isSameAs(this.activity.playlist))) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}

			RepeatMode repeat    = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();

			Playlist playlist = PlayerPlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				
				this.activity.playlist = playlist;

				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.PlayerActivity$createProgramListIfNecessary(this.activity.playlist);
				this.activity.PlayerActivity$createPlaylistIfNecessary(this.activity.getListView());
				this.activity.PlayerActivity$selectCurrentTrack();

				if (isPlaying) {
					this.activity.player.setPlaylist(this.activity.playlist);
					this.activity.player.refresh();
				}
				
				PlayerActivity.PlayerActivity$refreshCacheState();
			}

			this.activity.refreshPlaylistView();

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String temp = i.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
			
			if (temp != null) {
				PlaylistStatus ps = PlaylistStatus.valueOf(temp);
				switch (ps) {
					case ERROR_EXPANDING:
						this.activity.refreshPlaylistView();
						break;
					default:
						break;
				}
			}
			
		}
	}
}
