package com.bridalia.tilawahquran.playback;

/**
 * A listener that is told when the state of a file in the audio cache changes.
 */
public interface AudioCacheListener {
	
	/**
	 * Called when the state of a file in the cache changes.
	 * 
	 * @param uri the file (URI)
	 * @param state the new state
	 */
	void onStateChanged(String uri, CacheState state);
}
