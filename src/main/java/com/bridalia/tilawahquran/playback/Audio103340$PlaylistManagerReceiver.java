package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103340$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio103340 service;

	public Audio103340$PlaylistManagerReceiver(Audio103340 service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean wasPlaying = (service.audioService != null && (service.audioService.getPlaylist() == null || service.audioService.getPlaylist().isSameAs(service.playlist)));
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();

			Playlist playlist = Audio103340_PlaylistManager.getLoadedPlaylist();
			if(playlist != null)
			{
				service.playlist = playlist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);
				
				service.setPlaylistAdapter(service.playlist);
				service.updateListView(service.getListView());
	            service.updatePlaybackOptionsLayout();
				service.savePlaylist();

				if(wasPlaying)
				{
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reloadPlaylist();
				}
				
				service.startProgressUpdates();
				service.updateSeekBar();
				service.initSeekBar();
				if(service.audioService != null && (service.isPlayingPlaylist() && (service.audioService.getState() == PlayerState.Paused)))
				{
					service.showPausedState();
				}
				service.setupMPlayerManager();
			}
		}
		else if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// the playlist couldn't be loaded from the local file, so expand it instead
			service.expandPlaylist();
		}
		else if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean wasPlaying = (service.audioService != null && (service.audioService.getPlaylist() == null || service.audioService.getPlaylist().isSameAs(service.playlist)));
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();

			Playlist playlist = Audio103340_PlaylistManager.getLoadedPlaylist();
			if(playlist != null)
			{
				service.playlist = playlist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);
				
				service.setPlaylistAdapter(service.playlist);
				service.updateListView(service.getListView());
				service.updatePlaybackOptionsLayout();

				if(wasPlaying)
				{
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reloadPlaylist();
				}
				
				service.setupMPlayerManager();
			}
			service.hideRefreshProgress();
		}
		else if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// nothing to do once the playlist has been saved
		}
		else if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
			if(statusStr != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch(status)
				{
				case ERROR_EXPANDING:
					service.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
