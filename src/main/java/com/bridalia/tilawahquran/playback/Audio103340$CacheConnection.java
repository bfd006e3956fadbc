/*
 * Keeps the Audio103340 screen's reference to the audio cache service in step with the binding: it
 * is set and marked bound on connect, and cleared on disconnect.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio103340$CacheConnection implements ServiceConnection {
    final Audio103340 activity;

    Audio103340$CacheConnection(Audio103340 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.mAudioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.mCacheServiceBound = true;
        // The service and the bound flag are stored before this call, so the screen's fields
        // already point at the service while the cache loads.
        activity.mAudioCacheService.loadCache("Audio103340_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.mCacheServiceBound = false;
        activity.mAudioCacheService = null;
    }
}
