/*
 * Relays playback service broadcasts into the player screen held in the activity field. onReceive
 * drops every broadcast until the activity reports the service connected, then branches on the
 * action. State changes set the play/pause buttons, the progress controller and the seek bar, then
 * refresh the list adapter. Position changes move the seek bar and time label, now-playing text
 * and error broadcasts update the status line, and track-changed broadcasts are accepted but do
 * nothing.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class PlayerActivity$AudioServiceReceiver extends BroadcastReceiver
{
	
	final Audio103347 activity;

	public PlayerActivity$AudioServiceReceiver(final Audio103347 outer)
	{
		this.activity = outer;
	}

	@Override
	public void onReceive(final Context context, final Intent i)
	{

		String action = i.getAction();

		// The connection check runs before any action test, so position and error broadcasts are
		// dropped too while disconnected.
		if (!this.activity.isServiceConnected) { return; }

		if ("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action))
		{

			String  state     = i.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
			// The player-type extra is read but its value is discarded.
			i.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);

			// Enum valueOf throws if the state extra is missing or names no PlayerState constant.
			switch (PlayerState.valueOf(state))
			{

				case Preparing:

					if(this.activity.audioService != null) this.activity.setNowPlayingText(this.activity.audioService.getNowPlayingText());

					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressController();

					// Preparing resets the seek bar to 0 and the time label to "0:00".
					if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTime("0:00");

					break;

				case Paused:

					this.activity.updatePlayPauseButtons(false);
					this.activity.startProgressController();

					break;

				case Playing:
					
					this.activity.refreshSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressController();
					
					break;

				case Stopped:

					this.activity.resetSeekBar();
					
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopProgressController();

					// The text is cleared only when a status text exists and differs from the
					// no-track string, so that placeholder is kept.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) this.activity.setNowPlayingText("");

					break;

				default:

					break;
			}

			
			// This runs after every state branch, including default, so list rows redraw for any
			// state change; the cast requires the adapter to be a BaseAdapter.
			BaseAdapter a = (BaseAdapter) this.activity.getListAdapter();
			
			if (a != null) {
				a.notifyDataSetChanged();
			}
		
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action))
		{

			if (this.activity.seekBar != null)
			{
				// A missing extra gives position 0, and the same value drives both the seek bar
				// and the formatted label.
				int position = i.getIntExtra("com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
				this.activity.seekBar.setProgress(position);
				this.activity.setCurrentTime(TimeFormatter.format(position));
			}
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			
			String text = i.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
			
			// Null or empty text becomes the no-track string. Non-empty text while the service is
			// Stopped is blanked, unless the current status text is null or already the no-track
			// string, in which case the text is shown unchanged.
			if (text == null || text.length()==0) {
				
				text = this.activity.getString(R.string.no_track);
			} 
			else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped) {
				
					if (!(this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
						
						text = "";	
					}
			} 

			this.activity.setNowPlayingText(text);
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action))
		{ 
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action))
		{
			// A null message leaves the status line as it is.
			String error = i.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
			
			if (error != null) this.activity.setNowPlayingText(error);
		}
	}

}
