/*
 * Connects a screen to the AudioService. When the service connects, the screen stores it, updates
 * its seek bar and ticker, and matches its own playlist against the service's before refreshing
 * its indicators. A disconnect only clears the bound flag.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio103340$AudioConnection implements ServiceConnection {
    final Audio103340 activity;

    Audio103340$AudioConnection(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder fails this cast.
        activity.mAudioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.mServiceBound = true;
        activity.updateSeekBar();
        if (activity.mAudioService.getState() == PlayerState.Paused)
            activity.startProgressTicker();
        if (activity.mPlaylist != null && activity.mAudioService != null) {
            Playlist playlist = activity.mAudioService.getPlaylist();
            // A service with no tracks takes the screen's playlist, reloads it and moves to the
            // screen's current index.
            if (playlist == null || playlist.size() == 0) {
                activity.mAudioService.setPlaylist(activity.mPlaylist);
                activity.mAudioService.reloadPlaylist();
                activity.mAudioService.setCurrentTrack(activity.mPlaylist.getCurrentIndex());
            } else
            if (activity.mPlaylist.isSameAs(playlist)) {
                activity.mPlaylist = playlist;
                activity.mAudioService.reloadPlaylist();
                activity.mAudioService.setCurrentTrack(activity.mPlaylist.getCurrentIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // Only the start of track 0 is affected here, and the flag is cleared after it so that
            // a later reconnect doesn't start it again.
            if (activity.mAutoPlay) {
                activity.playTrack(0);
                activity.mAutoPlay = false;
            }
        }
        activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.mServiceBound = false;
    }
}
