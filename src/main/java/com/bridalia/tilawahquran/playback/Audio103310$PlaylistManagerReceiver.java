/*
 * Applies the playlist manager's broadcasts to the activity. On a loaded or expanded playlist, it
 * adopts the manager's playlist and keeps the activity's current repeat and playlist modes. It
 * then pushes the playlist to the audio service and refreshes the list and indicators. A
 * not-loaded result starts an expansion instead, so a failed load leads to building the playlist.
 * An expanding error hides the progress indicator.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103310$PlaylistManagerReceiver extends BroadcastReceiver {
	
   final Audio103310 activity;
   
   /**
    * Every branch dereferences the activity, so it must be non-null.
    */
   public Audio103310$PlaylistManagerReceiver(Audio103310 activity) {
		super();
		this.activity = activity;
	}

   /**
	* Process PlaylistManager broadcasts.
	*/
   @Override
   public void onReceive(Context context, Intent intent) {
		String action;
		Playlist playlist;
		boolean isSameTrackPlaying;
		boolean isPlayingPlaylist;
		isSameTrackPlaying = false;
		RepeatMode repeatMode;
		PlaylistMode playlistMode;

		action = intent.getAction();
		if ("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null) {
				// Checked before activity.playlist is replaced, so the service is compared against
				// the old playlist. It is only true when the service exists and has no playlist or
				// holds the same one.
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
					isSameTrackPlaying = true;
				}
			}
			// Read before the swap so the user's current modes carry over onto the new playlist.
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			playlist = Audio103310_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio103310.updateServicePlaylist(activity, activity.playlist);
				Audio103310.refreshList(activity, activity.getListView());
				Audio103310.updateIndicators(activity);
				// Only the loaded branch saves the playlist; the expanded branch does not.
				activity.savePlaylist();
				if (isSameTrackPlaying) {
					// audioService is non-null here, because isSameTrackPlaying is only set inside
					// the null check.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
				// The ticker is stopped and the seek bar reset. The ticker restarts only when the
				// activity is playing this playlist and the service is paused.
				Audio103310.stopProgressTicker(activity);
				Audio103310.resetSeekBar(activity);
				activity.updateSeekBar();
				if (activity.audioService != null) {
					isPlayingPlaylist = activity.isPlayingPlaylist();
					if (isPlayingPlaylist) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							Audio103310.startProgressTicker(activity);
						}
					}
				}
				activity.refreshPlaylistView();
			}
		} else if ("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A stale, missing or unreadable file falls back to building the playlist from
			// resources.
			activity.expandPlaylist();
		} else if ("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
					isSameTrackPlaying = true;
				}
			}
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			playlist = Audio103310_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio103310.updateServicePlaylist(activity, activity.playlist);
				Audio103310.refreshList(activity, activity.getListView());
				Audio103310.updateIndicators(activity);
				if (isSameTrackPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
				activity.refreshPlaylistView();
			}
			// Runs whether or not a playlist was available, so the indicator never stays up after
			// an expanded broadcast.
			activity.hideProgressIndicator();
		} else if ("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.ERROR".equals(action)) {
      	String status = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS");
      	if (status != null) {
         	// The extra holds an enum constant name, so valueOf resolves it.
         	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
      		// Only ERROR_EXPANDING does anything here; it mirrors the progress indicator being
      		// hidden after a successful expansion.
      		switch (playlistStatus) {
	      		case ERROR_LOADING:
	      			break;
	      		case ERROR_EXPANDING:
	      			activity.hideProgressIndicator();
	      			break;
	      		case ERROR_SAVING:
	      			break;
      		}
      	}
		}
	}
}
