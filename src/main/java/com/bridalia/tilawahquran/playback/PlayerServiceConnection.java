/*
 * Binds the activity to the audio service and brings the two into line. On connect it stores the
 * service, refreshes the seek bar and resumes the progress ticker if playback is paused. It then
 * either hands the activity's playlist to the service or takes the service's, and replays the list
 * if it was flagged. Disconnect only clears serviceBound.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    private final Audio103310 activity;

    PlayerServiceConnection(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service returns a ServiceBinder, otherwise this throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // restore paused state
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio103310.startProgressTicker(activity);
        }

        // sync playlist with data service
        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_list = activity.audioService.getPlaylist();
            if (service_list == null || service_list.size() == 0) {
                // link them up so playlist gets updated
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrack(activity.playlist.getCurrentIndex());
            }
            else if (activity.playlist.isSameAs(service_list)) {
                // playlist changed on us so change out list here
                activity.playlist = service_list;
                // Once isSameAs returns true, the activity adopts the service's list object so
                // both share one instance, then the adapter is pointed at it.
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentTrack(activity.playlist.getCurrentIndex());

                // signal list adapter of change
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(service_list);
                }
            }

            // restore list state if needed
            if (activity.listNeedsUpdate) {
                // The flag is cleared right after playing so the first track starts once per
                // request.
                Audio103310.playFirstTrack(activity);
                Audio103310.clearListNeedsUpdate(activity);
            }
        }

        // This runs even when the activity has no playlist.
        Audio103310.updateIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference, so code should check serviceBound before using
        // it.
        activity.serviceBound = false;
    }
}
