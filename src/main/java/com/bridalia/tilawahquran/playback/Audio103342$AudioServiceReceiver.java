/*
 * Mirrors audio playback service broadcasts into the Audio103342 screen. State changes drive the
 * play/pause buttons, seek bar, elapsed-time label and track title, and then refresh the list
 * rows. Position updates move the seek bar, text updates set the title, and errors show their
 * message. Every broadcast is ignored unless activity.isPlayingFromPlaylist() returns true, so the
 * screen is left as is when it is not in playlist playback.
 */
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
		if (activity.isPlayingFromPlaylist()) {
			if ("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
				intent.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws if the STATE extra is missing or does not name a
				// constant, so the sender must always include a valid state name.
				switch (PlayerState.valueOf(state)) {
					case Stopped: {
						Audio103342.resetProgress(activity);
						activity.updatePlayPauseButtons(false);
						activity.updateControls();
						// On stop the title is cleared, unless it already shows the no-track
						// placeholder, which is then left visible.
						if (activity.statusText != null
								&& !activity.statusText
								.equals(activity
										.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}

					case Preparing: {
						// Without a bound service there is no text to show, and the title keeps
						// its previous value.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.updateControls();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					}

					case Playing: {
						Audio103342.showCurrentTime(activity);
						activity.updateControls();
						activity.updatePlayPauseButtons(true);
						activity.updateControls();
						break;
					}

					case Paused:{
						activity.updatePlayPauseButtons(false);
						// While paused the time label and seek bar still need the progress
						// controller running to show the held position.
						Audio103342.startProgressController(activity);
						break;
					}
					default:
						break;
				}

				// Rows are redrawn after every handled state, so any row that reflects the playing
				// track picks up the new state.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action)) {
				int seekPosition = 0;
				// The SEEK_POSITION extra is read only when a seek bar exists; otherwise the
				// controls are rebuilt instead.
				if (activity.seekBar != null) {
					seekPosition = intent.getIntExtra(
							"com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(
							Audio103342.formatTime(seekPosition));
				} else {
					activity.updateControls();
				}
			} else if ("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else {
					// While the service is stopped, a non-empty text is replaced by an empty title
					// unless the placeholder is already shown.
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlayerState.Stopped)) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity
									.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}

					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
