/*
 * Holds the activity's link to the audio cache service: on connect it stores the service, marks it
 * bound and loads the saved cache state, and on disconnect it clears both so other code can test
 * the field for null.
 */
package com.bridalia.tilawahquran.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio103310$CacheServiceConnection implements ServiceConnection {

    private final Audio103310 activity;

    Audio103310$CacheServiceConnection(Audio103310 act) {
        activity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so binding
        // must target that service.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;

        // load the saved cache state
        activity.audioCacheService.loadCache("Audio103310_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
