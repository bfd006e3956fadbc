/*
 * Handles playlist manager broadcasts for the Audio103342 screen. A loaded or expanded playlist is
 * adopted, a not-loaded notice asks the activity to expand the playlist, and an expanding error
 * hides the refresh progress. To adopt a playlist, the code takes
 * Audio103342_PlaylistManager.getCurrentPlaylist() and copies the current repeat and playlist
 * modes onto it. It then syncs the service copy and rebinds the list. The service is given the new
 * playlist and reloaded only when it had none or held the one being replaced.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103342$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio103342 activity;

	public Audio103342$PlaylistManagerReceiver(Audio103342 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before localPlaylist is reassigned, because isSameAs must compare against
			// the playlist being replaced; after the swap the check would test the new object.
			boolean startPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(activity.localPlaylist));
			// The modes are read before the swap so that the settings in effect carry over to the
			// new playlist.
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio103342_PlaylistManager
					.getCurrentPlaylist();
			// A null result leaves the current playlist and the UI unchanged.
			if (loadedPlaylist != null) {
				activity.localPlaylist = loadedPlaylist;
				activity.localPlaylist.setRepeatMode(currentRepeatMode);
				activity.localPlaylist.setPlaylistMode(currentPlaylistMode);
				Audio103342.syncServicePlaylist(activity, activity.localPlaylist);
				activity.bindListAdapter(activity.getListView());
				Audio103342.updateModeIndicators(activity);
				// Only the loaded path writes the playlist to file; the expanded path does not.
				activity.savePlaylistToFile();
				if (startPlaylist) {
					activity.audioService.setPlaylist(activity.localPlaylist);
					activity.audioService.reloadPlaylist();
				}
				Audio103342.showCurrentTime(activity);
				activity.updateControls();
				activity.updateControls();
				// A paused track needs the progress controller restarted to show its held position
				// after the rebind.
				if (activity.audioService != null) {
					if (activity.isPlayingFromPlaylist()) {
						PlayerState state = activity.audioService
								.getState();
						if (state == PlayerState.Paused) {
							Audio103342.startProgressController(activity);
						}
					}
				}
				activity.refreshPlaylistView();
			}
		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean startPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(activity.localPlaylist));
			final RepeatMode currentRepeatMode = activity.getRepeatMode();
			final PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
			final Playlist expandedPlaylist = Audio103342_PlaylistManager
					.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.localPlaylist = expandedPlaylist;
				activity.localPlaylist.setRepeatMode(currentRepeatMode);
				activity.localPlaylist.setPlaylistMode(currentPlaylistMode);
				Audio103342.syncServicePlaylist(activity, activity.localPlaylist);
				activity.bindListAdapter(activity.getListView());
				Audio103342.updateModeIndicators(activity);
				if (startPlaylist) {
					activity.audioService.setPlaylist(activity.localPlaylist);
					activity.audioService.reloadPlaylist();
				}
				activity.refreshPlaylistView();
			}
			// Runs even when no expanded playlist was returned, so the refresh indicator never
			// stays up after this broadcast.
			activity.hideRefreshProgress();
		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unrecognized STATE name. Only ERROR_EXPANDING gets a
				// response: it clears the refresh indicator that was started for expansion.
				PlaylistStatus currentStatus = PlaylistStatus.valueOf(status);
				switch (currentStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
