/*
 * Stores the Audio103347 activity's cache-service binding: on connect it keeps the service, sets
 * the bound flag and loads the cache from a file named after the activity; on disconnect it clears
 * both.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio103347$CacheServiceConnection implements ServiceConnection {
    final Audio103347 activity;

    Audio103347$CacheServiceConnection(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.loadCache("Audio103347_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // Nulling the reference as well as the flag means callers that only null-check the service
        // stop using it.
        activity.audioCacheService = null;
    }
}
