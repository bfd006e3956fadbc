package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;

import java.io.File;

/**
 * A task that removes a cached file off the main thread, and then reports to its
 * callback whether the file was deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	
	private final FileDeleteCallback callback;
	
	/**
	 * Creates a new instance of the FileDeleteTask class.
	 * 
	 * @param callback the callback that is told the result
	 */
	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used. File.delete returns false, not an exception, when the file
		// is missing or cannot be removed.
		return Boolean.valueOf(new File(paths[0]).delete());
	}
	
	/**
	 * AsyncTask calls this on the main thread, and only if the task was not cancelled.
	 */
	@Override
	protected void onPostExecute(Boolean deleted) {
		this.callback.onFileDeleted(deleted.booleanValue());
	}
}
