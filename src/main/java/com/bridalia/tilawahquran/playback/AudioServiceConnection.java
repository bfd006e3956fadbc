package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio103306 activity;

    AudioServiceConnection(Audio103306 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioServiceBound = true;
        activity.updatePlayerControls();
        Audio103306.access$4000();
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio103306.access$6800(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                AudioService service = activity.audioService;
                service.setCurrentTrack(Audio103306.access$4800());
            } else
            if (activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.reloadPlaylist();
                AudioService service = activity.audioService;
                service.setCurrentTrack(Audio103306.access$4800());
                Audio103306.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio103306.access$4800();
            if (activity.resumeOnConnect) {
                Audio103306.access$7600(activity);
                Audio103306.access$7700(activity);
            }
        }
        Audio103306.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioServiceBound = false;
    }
}
