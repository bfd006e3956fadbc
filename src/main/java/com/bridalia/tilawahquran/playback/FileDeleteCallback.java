package com.bridalia.tilawahquran.playback;

/**
 * The callback of a FileDeleteTask: once the cached file of a URI is deleted, it resets the
 * URI's cache entry and reports the deletion through the AudioCacheService.
 */
final class FileDeleteCallback {
	
	final AudioCacheService service;
	final String uri;
	final String path;
	
	/**
	 * Creates a new instance of the FileDeleteCallback class.
	 * 
	 * @param service the service whose cache holds the file
	 * @param uri the file (URI)
	 * @param path the path of the cached file
	 */
	FileDeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}
	
	/**
	 * Called when the task has tried to delete the file.
	 * 
	 * @param deleted true if the file was deleted, false otherwise
	 */
	void onFileDeleted(boolean deleted) {
		// The entry is reset to not completed and READY before the broadcast goes out, so the
		// deletion is reported after the reset.
		if (deleted) {
			this.service.setCompleted(this.uri, false);
			this.service.setStatus(this.uri, CacheState.READY);
			this.service.broadcastDeleted(this.uri, this.path);
		} else {
			// On failure the cache entry is left as it was; only an error naming the path is sent.
			this.service.broadcastErrorMessage(this.uri, "Could not delete " + this.path);
		}
	}
}
