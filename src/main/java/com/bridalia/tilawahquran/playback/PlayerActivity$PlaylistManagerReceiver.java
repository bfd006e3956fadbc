/*
 * Updates the player screen from playlist-manager broadcasts. Loaded and expanded broadcasts share
 * one path: decide whether the service should take the new playlist, fetch the manager's current
 * playlist, reapply the activity's repeat and playlist modes, sync the service, rebind the list
 * and refresh the mode indicators. Only the loaded path also saves the playlist, refreshes the
 * seek bar and restarts progress when Paused, and only the expanded path hides the progress
 * action. A not-loaded broadcast asks the activity to expand the playlist.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerActivity$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio103347 activity;

	public PlayerActivity$PlaylistManagerReceiver(final Audio103347 outer) {
		this.activity = outer;
	}

	@Override
	public void onReceive(final Context context, final Intent i) {
		
		// The initial true is overwritten in both the loaded and expanded branches before it is
		// read.
		boolean isPlaying = true;
		String action = i.getAction();

		if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {	
			
			// isPlaying is true when the service exists and either holds no playlist or one
			// isSameAs the activity's current playlist. It is checked before the playlist field is
			// replaced, and a null service makes it false, so audioService is never dereferenced
			// below while null.
			if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}

			// Both modes are read before the playlist field is replaced and are then copied onto
			// the newly loaded playlist.
			RepeatMode repeat    = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();

			Playlist playlist = Audio103309_PlaylistManager.getCurrentPlaylist();

			// A null current playlist skips every update for this broadcast.
			if (playlist != null){
				
				this.activity.playlist = playlist;

				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();

				this.activity.savePlaylist();

				// Pushing and reloading only when isPlaying leaves a service holding a different
				// playlist untouched.
				if (isPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reloadPlaylist();
				}
				
				this.activity.refreshSeekBar();

				// Progress restarts only for a connected service in the Paused state, matching the
				// Paused branch of the audio service receiver.
				if (this.activity.audioService != null && this.activity.isServiceConnected && this.activity.audioService.getState() == PlayerState.Paused) this.activity.startProgressController();

			}

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			this.activity.expandPlaylist();

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}

			RepeatMode repeat    = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();

			Playlist playlist = Audio103309_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				
				this.activity.playlist = playlist;

				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();

				if (isPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reloadPlaylist();
				}
				
			}

			// The progress action is hidden even when no current playlist was returned.
			this.activity.hideProgressAction();

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String temp = i.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
			
			if (temp != null) {
				// valueOf throws for an unknown status name, and statuses other than
				// ERROR_EXPANDING have no effect.
				PlaylistStatus ps = PlaylistStatus.valueOf(temp);
				switch (ps) {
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
