package com.bridalia.tilawahquran.playback;

/**
 * The listener of the AudioCacheService's own cache: it broadcasts each state change.
 */
final class ServiceCacheListener implements AudioCacheListener {
	
	final AudioCacheService service;
	
	/**
	 * Creates a new instance of the ServiceCacheListener class.
	 */
	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onStateChanged(String uri, CacheState state) {
		this.service.broadcastStatusChange(uri, state);
	}
}
