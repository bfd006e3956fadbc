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
			boolean startPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(activity.playlist));
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio103342_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);
				Audio103342.setPlaylist(activity, activity.playlist);
				Audio103342.updateList(activity, activity.getListView());
				Audio103342.refreshAdapter(activity);
				activity.onPlaylistLoaded();
				if (startPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.start();
				}
				Audio103342.prepareDisplay();
				activity.updateTrackViews();
				Audio103342.resetTimeDisplay();
				if (activity.audioService != null) {
					if (activity.isAudioServiceBound()) {
						PlayerState state = activity.audioService
								.getState();
						if (state == PlayerState.Paused) {
							Audio103342.showPausedState(activity);
						}
					}
				}
				Audio103342.refreshPlaylistView();
			}
		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.onPlaylistNotLoaded();
		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean startPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(activity.playlist));
			final RepeatMode currentRepeatMode = activity.getRepeatMode();
			final PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
			final Playlist expandedPlaylist = Audio103342_PlaylistManager
					.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);
				Audio103342.setPlaylist(activity, activity.playlist);
				Audio103342.updateList(activity, activity.getListView());
				Audio103342.refreshAdapter(activity);
				if (startPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.start();
				}
				Audio103342.refreshPlaylistView();
			}
			activity.onPlaylistExpandFinished();
		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus currentStatus = PlaylistStatus.valueOf(status);
				switch (currentStatus) {
					case ERROR_EXPANDING:
						activity.onPlaylistExpandFinished();
						break;
					default:
						break;
				}
			}
		}
	}
}
