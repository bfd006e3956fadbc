/*
 * Turns broadcasts from the audio service into updates on the audio activity's screen: play/pause
 * buttons, seek bar, elapsed time, now-playing text and list rows. It reads and writes the
 * activity's package-visible fields directly, so it works only with an Audio103347 given at
 * construction. Each action first requires the activity's isServiceConnected flag.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio103347$AudioServiceReceiver extends BroadcastReceiver {
    final Audio103347 activity;

    public Audio103347$AudioServiceReceiver(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive before the activity marks the service as connected, or after it
        // clears the flag, leave the screen unchanged.
        if (this.activity.isServiceConnected) {
            if ("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateStr = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.STATE");
                intent.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
                // valueOf needs the state extra to match a PlayerState constant exactly. A missing
                // extra or an unknown name throws here instead of reaching the default branch.
                switch (PlayerState.valueOf(playerStateStr)) {
                    // A new track is starting, so progress is reset to zero and the time label to
                    // "0:00" while the buttons show the playing state.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setNowPlayingText(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressController();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressController();
                        // The text is cleared only when statusText is set and differs from the
                        // no-track string, so a no-track message survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setNowPlayingText("");
                        }
                        break;
                    case Playing:
                        this.activity.refreshSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressController();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressController();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change. The cast requires the activity's
                // list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The same position value drives both the seek bar progress and the formatted
                    // time label, which keeps them in step.
                    int seekPosition = intent.getIntExtra("com.bridalia.tilawahquran.di.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Otherwise the negated test
                // blanks the text only when the service exists, its state is Stopped, statusText
                // is non-null and statusText is not the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if (!(this.activity.audioService == null || this.activity.audioService.getState() != PlayerState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    nowPlayingText = "";
                }
                this.activity.setNowPlayingText(nowPlayingText);
            } else if (!"com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED".equals(action) && "com.bridalia.tilawahquran.di.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
                // A missing error message leaves the current now-playing text unchanged.
                if (errorMsg != null) {
                    this.activity.setNowPlayingText(errorMsg);
                }
            }
        }
    }
}
