package com.bridalia.tilawahquran.playback;

/**
 * The cache's information about one audio file: where its local copy is, whether the
 * copy is complete, its state and the playback position kept for it.
 */
public class CacheItem {
	
	/**
	 * The local path of the cached file, or an empty string.
	 */
	String path;
	
	/**
	 * True if the local copy of the file is complete.
	 */
	boolean completed;
	
	/**
	 * The state of the file in the cache.
	 */
	CacheState state;
	
	/**
	 * The playback position kept for the file, in milliseconds.
	 */
	int position;
	
	/**
	 * Constructor for the CacheItem.
	 */
	CacheItem() {
		this.path = "";
		this.completed = false;
		this.state = CacheState.NONE;
		this.position = 0;
	}
	
	/**
	 * Returns a CacheItem that holds no file.
	 * 
	 * @return an empty CacheItem
	 */
	static CacheItem empty() {
		return new CacheItem();
	}
	
	/**
	 * Returns true if the file has a complete local copy.
	 * 
	 * @return true if the file is cached, false otherwise
	 */
	public boolean isCached() {
		return this.completed;
	}
	
	/**
	 * Returns the state of the file in the cache.
	 * 
	 * @return the state
	 */
	public CacheState getState() {
		return this.state;
	}
}
