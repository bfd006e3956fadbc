package com.bridalia.tilawahquran.playback;

/**
 * The listener of a cache loaded by the AudioCacheLoader: it broadcasts each state change
 * through the AudioCacheService.
 */
final class LoadedCacheListener implements AudioCacheListener {
	
	final AudioCacheService$AudioCacheLoaderReceiver receiver;
	
	/**
	 * Creates a new instance of the LoadedCacheListener class.
	 */
	LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void onStateChanged(String uri, CacheState state) {
		this.receiver.service.broadcastStatusChange(uri, state);
	}
}
