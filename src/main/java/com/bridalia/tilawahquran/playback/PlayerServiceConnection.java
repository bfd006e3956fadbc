package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    private final AudioPlaylistActivity activity;

    PlayerServiceConnection(AudioPlaylistActivity act) {
        activity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // init player views
        AudioPlaylistActivity.updatePlayerViews();

        // restore paused state
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.restorePausedState();
        }

        // sync playlist with data service
        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_list = activity.audioService.getPlaylist();
            if (service_list == null || service_list.size() == 0) {
                // link them up so playlist gets updated
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrackIndex(AudioPlaylistActivity.getCurrentTrackIndex());
            }
            else if (activity.playlist.differsFrom(service_list)) {
                // playlist changed on us so change out list here
                activity.playlist = service_list;
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrackIndex(AudioPlaylistActivity.getCurrentTrackIndex());
                AudioPlaylistActivity.getCurrentTrackIndex();

                // signal list adapter of change
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(service_list);
                }
            }

            // restore list state if needed
            AudioPlaylistActivity.getCurrentTrackIndex();
            if (activity.listNeedsUpdate) {
                activity.restoreListState();
                activity.refreshPlaylistView();
            }
        }

        activity.refreshPlaybackState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
