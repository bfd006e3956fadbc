/*
 * Connects the Audio103342 activity to the playback service and makes the two playlists agree. It
 * records the service and the bound flag, updates the controls, and starts the progress controller
 * when the service is paused. Mode indicators are always refreshed at the end, even when the
 * activity has no local playlist.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio103342 activity;

    AudioServiceConnection(Audio103342 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // This throws ClassCastException unless the binder is a ServiceBinder that holds an
        // AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateControls();
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio103342.startProgressController(activity);
        if (activity.localPlaylist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the local one; the order setPlaylist,
            // then reloadPlaylist, then setCurrentTrack makes both later calls work on that list.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.localPlaylist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrack(activity.localPlaylist.getCurrentIndex());
            } else
            if (activity.localPlaylist.isSameAs(playlist)) {
                activity.localPlaylist = playlist;
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrack(activity.localPlaylist.getCurrentIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // Autoplay only applies when a local playlist exists, and it is cleared so it fires
            // once.
            if (activity.autoPlay) {
                activity.playTrack(0);
                activity.autoPlay = false;
            }
        }
        Audio103342.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
