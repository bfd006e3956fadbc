/*
 * Translates playback broadcasts into UI updates on the Audio103340 activity, dispatching on the
 * intent action. State broadcasts drive the play/pause buttons, seek bar, progress ticker and
 * title, then refresh the list adapter. Position, now-playing text and error broadcasts each
 * update a single widget. All of this reads the activity's fields directly, so those widgets may
 * be null and are checked before use.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio103340$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio103340 service; // the activity whose UI this receiver updates

	public Audio103340$AudioServiceReceiver(Audio103340 service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		// Every action is dropped unless the activity is playing its playlist, so no widget
		// changes while it is not.
		if(!service.isPlayingPlaylist())
		{
			return;
		}
		if("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action))
		{
			String stateStr = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
			
			intent.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
			
			// valueOf needs the exact constant name; a missing or unknown state string throws and
			// ends the handling.
			PlayerState state = PlayerState.valueOf(stateStr);
			
			switch(state)
			{
			case Preparing:
				if(service.mAudioService != null)
				{
					service.setTrackTitle(service.mAudioService.getNowPlayingText());
				}
				service.updatePlayPauseButtons(true);
				service.stopProgressTicker();

				if(service.mSeekBar != null)
				{
					service.mSeekBar.setProgress(0);
				}
				service.setCurrentTime("0:00");
				break;
			case Stopped:
				service.resetSeekBar();
				service.updatePlayPauseButtons(false);
				service.stopProgressTicker();

				// The title is blanked only when the status text differs from the no-track text,
				// so that placeholder is left as shown.
				if(service.mStatusText != null && !service.mStatusText.equals(service.getString(R.string.no_track)))
				{
					service.setTrackTitle("");
				}
				break;
			case Playing:
				service.updateSeekBar();
				service.updatePlayPauseButtons(true);
				service.stopProgressTicker();
				break;
			case Paused:
				service.updatePlayPauseButtons(false);
				service.startProgressTicker();
				break;
			default:
				break;
			}
			// After each state change the adapter is told its data changed, so every visible row
			// is redrawn.
			BaseAdapter adapter = (BaseAdapter) service.getListAdapter();
			if(adapter != null) { adapter.notifyDataSetChanged(); }
		}
		else if("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action))
		{
			if(service.mSeekBar != null)
			{
				// A missing position extra reads as 0, and the same value sets both the seek bar
				// and the time label.
				int pos = intent.getIntExtra("com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
				service.mSeekBar.setProgress(pos);
				service.setCurrentTime(Audio103340.formatTime(pos));
			}
		}
		else if("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String text = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no-track string instead of leaving the
			// title blank.
			if(text == null || text.length() == 0)
			{
				text = service.getString(R.string.no_track);
			}
			else if(service.mAudioService != null &&
				    service.mAudioService.getState() == PlayerState.Stopped &&
					service.mStatusText != null && !service.mStatusText.equals(service.getString(R.string.no_track)))
			{
				// Non-empty text is suppressed while the service is stopped, unless the no-track
				// placeholder is already showing.
				text = "";
			}
			service.setTrackTitle(text);
		}
		else if("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action))
		{
			// nothing to do when the track changes
		}
		else if("com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action))
		{
			String errorMsg = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
			// A broadcast with no message leaves the current title untouched.
			if(errorMsg != null)
			{
				service.setTrackTitle(errorMsg);
			}
		}
	}
}
