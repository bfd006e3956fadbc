package com.bridalia.tilawahquran.playback;

/**
 * The audio cache: it maps each audio file (URI) to the local copy of the file and the
 * state of its download and playback.
 */
public interface AudioCache {
	
	/**
	 * Returns true if the cache contains the associated file, false otherwise.
	 */
	boolean contains(String uri);
	
	/**
	 * Returns true if the file has a complete local copy in the cache.
	 */
	boolean hasCachedFile(String uri);
	
	/**
	 * Returns the CacheItem of the file, or an empty CacheItem.
	 */
	CacheItem getItem(String uri);
	
	/**
	 * Returns the local path of the file, or an empty string.
	 */
	String getPath(String uri);
	
	/**
	 * Returns the name of the cached file for the file.
	 */
	String getFileName(String uri);
	
	/**
	 * Creates a new local file path for the file.
	 */
	String createPath(String uri);
	
	/**
	 * Sets whether the local copy of the file is complete.
	 */
	void setCompleted(String uri, boolean bool);
	
	/**
	 * Sets the local path of the file.
	 */
	void setPath(String uri, String path);
	
	/**
	 * Sets the state of the file.
	 */
	void setStatus(String uri, CacheState state);
	
	/**
	 * Sets the playback position and the state of the file.
	 */
	void setEntry(String uri, int key, CacheState state);
	
	/**
	 * Sets the playback position of the file.
	 */
	void setPosition(String uri, int position);
	
	/**
	 * Sets the listener that is told about state changes.
	 */
	void setListener(AudioCacheListener listener);
	
	/**
	 * Returns the state of the file.
	 */
	CacheState getStatus(String uri);
	
	/**
	 * Returns the directory that holds the cached files.
	 */
	String getDirectory();
}
