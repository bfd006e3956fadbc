/*
 * Reacts to broadcasts about loading a cache file and updates the shared state of the
 * AudioCacheService. Each outcome (loaded, cancelled or error) is acted on only when the broadcast
 * names the file the service is loading at that moment. In that case the service re-broadcasts the
 * outcome, sets loading to false and clears loadingFile. On success, the parcelled AudioCacheMap
 * becomes the service's cache.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a receiver that captures broadcast messages from the AudioCacheLoader. 
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	/**
	 * The service whose fields this receiver reads and writes directly in onReceive.
	 */
	final AudioCacheService service;

	/**
	 * Creates a new instance of the AudioCacheLoaderReceiver class.
	 */
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			// Comparing with loadingFile drops the result for any other file, such as a late
			// broadcast for an earlier request.
			if (file != null && file.equals(this.service.loadingFile)) {
				this.service.cacheFile = file;
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.bridalia.tilawahquran.di.extra.AUDIO_CACHE");
				
				// A queued file has now been loaded, so its queue entry is cleared and it is not
				// loaded a second time.
				if (file.equals(this.service.pendingFile)) {
					this.service.pendingFile = "";
				}
				
				this.service.cache.setListener(new LoadedCacheListener(this));
				
				// Listeners are notified while loading is still true; the flags are reset only
				// after that.
				this.service.broadcastLoaded(file);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
			
		} else if ("com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			if (file != null && file.equals(this.service.loadingFile)) {
				this.service.broadcastCancelled(file);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		} else if ("com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			if (file != null && file.equals(this.service.loadingFile)) {
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}
	
}
