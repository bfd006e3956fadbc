package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    private final AudioPlaylistActivity activity;

    CacheServiceConnection2(AudioPlaylistActivity act) {
        activity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.stopRequested = true;

        // load the saved cache state
        activity.audioCacheService.loadCache("Audio103310_cache.dat");
        AudioPlaylistActivity.getCurrentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.stopRequested = false;
        activity.resetCacheService();
        AudioPlaylistActivity.getCurrentTrackIndex();
    }
}
