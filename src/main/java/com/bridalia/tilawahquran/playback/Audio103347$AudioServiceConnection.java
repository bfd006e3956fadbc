/*
 * Connects the Audio103347 activity to the playback service once the binder arrives, then
 * reconciles the activity's playlist with the service's and handles a pending autoplay. The
 * service reference and the connected flag are set first, so every later step can use the service.
 * Mode indicators are refreshed last, whichever playlist branch ran.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio103347$AudioServiceConnection implements ServiceConnection {
    final Audio103347 activity;

    Audio103347$AudioServiceConnection(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder whose service is an AudioService; any
        // other binder throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.isServiceConnected = true;
        activity.refreshSeekBar();
        // Of all the states, only Paused starts the progress controller here.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.startProgressController();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, adopts the activity's list; setPlaylist
            // must come before reloadPlaylist and setCurrentTrack so both act on that list.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrack(activity.playlist.getCurrentIndex());
            } else
            if (activity.playlist.isSameAs(playlist)) {
                activity.playlist = playlist;
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrack(activity.playlist.getCurrentIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // The flag is cleared after the call, so a later reconnect does not restart track 0.
            if (activity.autoPlay) {
                activity.playTrackAt(0);
                activity.autoPlay = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.isServiceConnected = false;
    }
}
