/*
 * Reacts to playlist manager broadcasts by installing a loaded or expanded playlist in the
 * activity and, when appropriate, handing it to the audio service. A failed load triggers an
 * expansion, whose result arrives later as an expanded broadcast. Both success paths carry the
 * current repeat and playlist modes over to the new playlist and refresh the list and indicators.
 * Only the loaded path saves the playlist and restarts the progress ticker.
 */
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
			// Computed before mPlaylist is replaced, because it compares against the old playlist.
			// It is true when a service exists and either has no playlist or holds one matching
			// the activity's; with no service it is false.
			boolean wasPlaying = (service.mAudioService != null && (service.mAudioService.getPlaylist() == null || service.mAudioService.getPlaylist().isSameAs(service.mPlaylist)));
			// The current modes are captured first, so the new playlist inherits them rather than
			// its own settings.
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();

			Playlist playlist = Audio103340_PlaylistManager.getLoadedPlaylist();
			// A null result leaves the activity's playlist and the UI as they were.
			if(playlist != null)
			{
				service.mPlaylist = playlist;
				service.mPlaylist.setRepeatMode(repeatMode);
				service.mPlaylist.setPlaylistMode(playlistMode);
				
				service.syncServicePlaylist(service.mPlaylist);
				service.updateList(service.getListView());
	            service.updateIndicators();
				service.savePlaylist();

				// wasPlaying guarantees mAudioService is non-null here, and the service then
				// reloads the new playlist.
				if(wasPlaying)
				{
					service.mAudioService.setPlaylist(service.mPlaylist);
					service.mAudioService.reloadPlaylist();
				}
				
				service.updateSeekBar();
				// The ticker restarts only when the service is paused on the activity's playlist.
				if(service.mAudioService != null && (service.isPlayingPlaylist() && (service.mAudioService.getState() == PlayerState.Paused)))
				{
					service.startProgressTicker();
				}
			}
		}
		else if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// the playlist couldn't be loaded from the local file, so expand it instead
			service.expandPlaylist();
		}
		else if("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same check as in the loaded branch, taken before mPlaylist is overwritten.
			boolean wasPlaying = (service.mAudioService != null && (service.mAudioService.getPlaylist() == null || service.mAudioService.getPlaylist().isSameAs(service.mPlaylist)));
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();

			Playlist playlist = Audio103340_PlaylistManager.getLoadedPlaylist();
			if(playlist != null)
			{
				service.mPlaylist = playlist;
				service.mPlaylist.setRepeatMode(repeatMode);
				service.mPlaylist.setPlaylistMode(playlistMode);
				
				service.syncServicePlaylist(service.mPlaylist);
				service.updateList(service.getListView());
				service.updateIndicators();

				if(wasPlaying)
				{
					service.mAudioService.setPlaylist(service.mPlaylist);
					service.mAudioService.reloadPlaylist();
				}
				
			}
			// The refresh progress is hidden even when expansion produced no playlist.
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
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING has an effect,
				// hiding the refresh progress.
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
