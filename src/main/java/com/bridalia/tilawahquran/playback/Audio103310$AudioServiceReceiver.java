/*
 * Keeps the Audio103310 player screen in step with audio service broadcasts. The receiver acts
 * only while the activity reports that its playlist is playing, and then dispatches on the intent
 * action. State changes update the seek bar, the play/pause buttons, the progress ticker and the
 * track title, then redraw the list. Position changes move the seek bar and the time label.
 * Now-playing text and error messages set the track title. Every branch reads and writes fields of
 * the one activity passed in at construction.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio103310$AudioServiceReceiver extends BroadcastReceiver {
	
   /**
    * The activity whose views and audio service reference every branch uses; it is set once in the
    * constructor.
    */
   final Audio103310 activity;
   
   public Audio103310$AudioServiceReceiver(Audio103310 activity) {
		super();
		this.activity = activity;
	}

   /**
	* Updates the player UI from audio service broadcasts while the playlist is playing.
	*/
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String text;

		if (activity.isPlayingPlaylist()) {
			if ("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action)) {
				String name = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
				intent.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException if the extra names no PlayerState
				// constant, and NullPointerException if the extra is missing.
				PlayerState state = PlayerState.valueOf(name);

	   		switch (state) {
	   			case Stopped:
						Audio103310.resetSeekBar(activity);
						Audio103310.refreshPlayPauseButtons(activity, false);
						activity.updateSeekBar();
						// The title is cleared on stop unless the status text already shows the
						// no-track string, so that placeholder stays visible.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
	   				break;
	   			case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio103310.refreshPlayPauseButtons(activity, true);
						activity.updateSeekBar();
						// Progress UI
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");

	   				break;
	   			case Playing:
						Audio103310.stopProgressTicker(activity);
						Audio103310.resetSeekBar(activity);
						Audio103310.refreshPlayPauseButtons(activity, true);
						activity.updateSeekBar();
	
	   				break;
	   			case Paused:
						Audio103310.refreshPlayPauseButtons(activity, false);
						Audio103310.startProgressTicker(activity);
	   				break;
	   		}
				// notifyDataSetChanged makes the list re-read its rows after the state change; the
				// cast throws ClassCastException if the adapter is not a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	      	if (adapter != null) {
	      		adapter.notifyDataSetChanged();
				}
			} else if ("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
			   	// A missing position extra defaults to zero, which moves the bar to the start.
			   	int seekPosition = intent.getIntExtra(
			   			"com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio103310.formatTime(seekPosition));
				} else {
					// Without a seek bar the position from the intent is not used, and
					// updateSeekBar is called instead.
					activity.updateSeekBar();
				}
	   } else if ("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			text = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
			// Missing or empty text falls back to the no-track string. Non-empty text is blanked
			// only when the service reports Stopped and the status text is not already the
			// no-track string.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService == null) {
				} else if (activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
			}
			activity.setTrackTitle(text);
	   } else if ("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action)) {
	   } else if ("com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action)) {
	   	text = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
	   	// A missing error message leaves the current title unchanged.
	   	if (text != null) {
	   		activity.setTrackTitle(text);
	   	}
			}
		}
	}
}
