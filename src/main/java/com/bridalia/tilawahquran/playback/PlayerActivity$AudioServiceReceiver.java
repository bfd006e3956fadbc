package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class PlayerActivity$AudioServiceReceiver extends BroadcastReceiver
{
	
	final PlayerActivity activity;

	public PlayerActivity$AudioServiceReceiver(final PlayerActivity outer)
	{
		this.activity = outer;
	}

	@Override
	public void onReceive(final Context context, final Intent i)
	{

		String action = i.getAction();

		if (!this.activity.isReady()) { return; }

		if ("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action))
		{

			String  state     = i.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
			i.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);

			switch (PlayerState.valueOf(state))
			{

				case Preparing:

					if(this.activity.player != null) this.activity.setNowPlaying(this.activity.player.getNowPlayingText());

					this.activity.PlayerActivity$setPlayerEnabled(true);
					this.activity.PlayerActivity$setTrackActionsEnabled();

					if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
					this.activity.setTime("0:00");

					break;

				case Paused:

					this.activity.PlayerActivity$setPlayerEnabled(false);
					this.activity.PlayerActivity$setPlayerIcons();

					break;

				case Playing:
					
					PlayerActivity.PlayerActivity$onPlaybackStarted();
					this.activity.updateCurrentTrack();
					this.activity.PlayerActivity$setPlayerEnabled(true);
					this.activity.PlayerActivity$setTrackActionsEnabled();
					
					break;

				case Stopped:

					this.activity.PlayerActivity$resetProgress();
					
					this.activity.PlayerActivity$setPlayerEnabled(false);
					this.activity.PlayerActivity$setTrackActionsEnabled();

					if (this.activity.nowPlayingText != null && !this.activity.nowPlayingText.equals(this.activity.getString(R.string.no_track))) this.activity.setNowPlaying("");

					break;

				default:

					break;
			}

			
			BaseAdapter a = (BaseAdapter) this.activity.getListAdapter();
			
			if (a != null) {
				a.notifyDataSetChanged();
			}
		
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action))
		{

			if (this.activity.seekBar != null)
			{
				int position = i.getIntExtra("com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
				this.activity.seekBar.setProgress(position);
				this.activity.setTime(this.activity.PlayerActivity$millisecondsToTimeString(position));
			}
			else
				PlayerActivity.PlayerActivity$animateProgress();
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			
			PlayerActivity.PlayerActivity$onNowPlayingTextChanged();
			
			String text = i.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
			
			if (text == null || text.length()==0) {
				
				text = this.activity.getString(R.string.no_track);
			} 
			else if (this.activity.player != null && this.activity.player.getState() == PlayerState.Stopped) {
				
					if (!(this.activity.nowPlayingText == null || this.activity.nowPlayingText.equals(this.activity.getString(R.string.no_track)))) {
						
						text = "";	
					}
			} 

			this.activity.setNowPlaying(text);
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action))
		{ 
		}
		else if ("com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action))
		{
			String error = i.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
			
			if (error != null) this.activity.setNowPlaying(error);
		}
	}

}
