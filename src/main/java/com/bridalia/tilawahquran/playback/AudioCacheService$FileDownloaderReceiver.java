/*
 * Copies download progress into the service's cache and passes it on. Each broadcast is keyed by
 * its source URI. Only URIs already in the cache are handled; null or empty URIs and unknown ones
 * are ignored. Downloading and downloaded states are recorded and re-broadcast with the target
 * path, and a finished download also marks the entry completed and forwards the autoplay flag. A
 * cancellation only records the state. An error records the state and broadcasts either the
 * supplied message or a generic error.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a receiver that captures broadcast messages from the FileDownloader and 
 * updates the cache of the AudioCacheService accordingly.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// This check is a separate if, outside the else-if chain below. Because an intent carries
		// a single action, at most one branch runs.
		if ("com.bridalia.tilawahquran.di.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			
			String uri = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 &&
					this.service.cache.contains(uri)) {
				
				String path = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.TO_PATH");
				
				this.service.cache.setStatus(uri, CacheState.DOWNLOADING);
				
				this.service.broadcastDownloading(uri, path);
			}
		}
		
		if ("com.bridalia.tilawahquran.di.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			
			String uri = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 &&
					this.service.cache.contains(uri)) {
				
				String path = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.TO_PATH");
				// The entry is marked completed before its status changes to DOWNLOADED.
				this.service.cache.setCompleted(uri, true);
				
				this.service.cache.setStatus(uri, CacheState.DOWNLOADED);
				
				// Autoplay is false when the extra is absent.
				boolean autoplay = intent.getBooleanExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", false);
				
				this.service.broadcastDownloaded(uri, path, autoplay);
			}
			
		} else if ("com.bridalia.tilawahquran.di.FileDownloader.broadcast.CANCELLED".equals(action)) {
			
			String uri = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 &&
					this.service.cache.contains(uri)) {
				
				// A cancellation only updates the cache status; no broadcast is sent.
				this.service.cache.setStatus(uri, CacheState.CANCELLED);
			}
		} else if ("com.bridalia.tilawahquran.di.FileDownloader.broadcast.ERROR".equals(action)) {
			
			String uri = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 &&
					this.service.cache.contains(uri)) {
				
				this.service.cache.setStatus(uri, CacheState.ERROR);
				
				String message = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE");
				
				// A null or empty message falls back to the generic error broadcast.
				if (message != null && message.length() > 0) {
					this.service.broadcastFileError(message);
				} else {
					this.service.broadcastError();
				}
			}
		}
	}
}
