package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio103342$AudioServiceReceiver extends BroadcastReceiver {

	final Audio103342 activity;

	public Audio103342$AudioServiceReceiver(Audio103342 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isAudioServiceBound()) {
			if ("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
				intent.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
				switch (PlayerState.valueOf(state)) {
					case Stopped: {
						Audio103342.resetProgress(activity);
						Audio103342.setPlayingState(activity, false);
						Audio103342.updateControls(activity);
						if (activity.nowPlayingText != null
								&& !activity.nowPlayingText
								.equals(activity
										.getString(R.string.no_track))) {
							activity.setNowPlayingText("");
						}
						break;
					}

					case Preparing: {
						if (activity.audioService != null) {
							activity.setNowPlayingText(activity.audioService
									.getNowPlayingText());
						}
						Audio103342.setPlayingState(activity, true);
						Audio103342.updateControls(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setElapsedTime("0:00");
						break;
					}

					case Playing: {
						Audio103342.prepareDisplay();
						activity.updateTrackViews();
						Audio103342.setPlayingState(activity, true);
						Audio103342.updateControls(activity);
						break;
					}

					case Paused:{
						Audio103342.setPlayingState(activity, false);
						Audio103342.showPausedState(activity);
						break;
					}
					default:
						break;
				}

				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action)) {
				int seekPosition = 0;
				if (activity.seekBar != null) {
					seekPosition = intent.getIntExtra(
							"com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setElapsedTime(
							Audio103342.formatTime(seekPosition));
				} else {
					Audio103342.resetTimeDisplay();
				}
			} else if ("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio103342.updateNowPlaying();
				String nowPlayingText = intent
						.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else {
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlayerState.Stopped)) {
						if (activity.nowPlayingText != null) {
							if (!activity.nowPlayingText.equals(activity
									.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}

					}
				}
				activity.setNowPlayingText(nowPlayingText);
			} else if ("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setNowPlayingText(message);
				}
			}
		}
	}
}
