package com.bridalia.tilawahquran.playback;

/**
 * The states of an audio file in the cache.
 */
public enum CacheState {
	
	/**
	 * There is no entry for the file in the cache.
	 */
	NONE,
	
	/**
	 * The file is in the cache, ready to be downloaded or played.
	 */
	READY,
	
	/**
	 * The file is waiting to be downloaded.
	 */
	QUEUED,
	
	/**
	 * The file is being downloaded.
	 */
	DOWNLOADING,
	
	/**
	 * The file has been downloaded.
	 */
	DOWNLOADED,
	
	/**
	 * The download of the file was cancelled.
	 */
	CANCELLED,
	
	/**
	 * The download of the file failed.
	 */
	ERROR,
	
	/**
	 * The cached file is being played.
	 */
	PLAYING,
	
	/**
	 * The file is being played from its remote location.
	 */
	STREAMING,
	
	/**
	 * The file's playback is paused.
	 */
	PAUSED,
	
	/**
	 * The file's playback was stopped.
	 */
	STOPPED
}
