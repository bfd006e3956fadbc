package com.bridalia.tilawahquran.playback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * A service that manages the audio file cache: it downloads and deletes cached audio
 * files, loads and saves the cache information, and broadcasts the results.
 */
public class AudioCacheService extends Service implements AudioCache {
	
	/**
	 * The name of the most recently loaded cache information file.
	 */
	String cacheFile;
	
	/**
	 * If a load file operation is queued up, until the save completes, then the name
	 * of the file to load next is stored here; if nothing is pending, then this will 
	 * be an empty string.
	 */
	String pendingFile;
	
	/**
	 * Set to true when a save is started; reset in onCreate and onDestroy.
	 */
	boolean saving;
	/**
	 * Set to true when a load is started; reset in onCreate and onDestroy.
	 */
	boolean loading;
	
	/**
	 * saveCache skips a save request for the file named here.
	 */
	String savingFile;
	/**
	 * loadCache skips a load request for the file named here. This starts as null, which never
	 * matches a file name.
	 */
	String loadingFile;
	
	/**
	 * The listener for the cache.
	 */
	AudioCacheListener listener;
	
	/**
	 * The receiver for notifications from the FileDownloader
	 */
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * The receiver for notifications from the AudioCacheSaver
	 */
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	
	/**
	 * The receiver for notifications from the AudioCacheLoader
	 */
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * The audio cache implementation in use.
	 */
	AudioCache cache;

	/**
	 * The handler of the thread that created the service.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Constructor for the AudioCacheService.
	 */
	public AudioCacheService() {
		super();
		
		// An empty cacheFile means no file is loaded, and requestLoad then loads directly without
		// saving first.
		this.cacheFile = "";
		this.pendingFile = "";
		
		this.saving = false;
		
		this.loading = false;
		
		this.cache = new AudioCacheMap();
		
	}
	
	/**
	 * Invokes the load task to load the given cache file.
	 * 
	 * @param file the name of the file to load the cache from
	 */
	final void loadCache(String file) {
		// A null loadingFile never blocks a load, because equals(null) is false. A repeat request
		// for the file already named in loadingFile is dropped.
		if (file != null && file.length() > 0 && this.cache != null && !file.equals(this.loadingFile)) {
			Intent extraIntent = new Intent(this, AudioCacheLoader.class);
			extraIntent.putExtra("com.bridalia.tilawahquran.di.extra.FILENAME", file);
			this.loading = true;
			this.loadingFile = file;
			startService(extraIntent);
			
			// The pending file is cleared once its load has started, so it is not queued to load a
			// second time.
			if (file.equals(this.pendingFile)) {
				this.pendingFile = "";
			}
		}
	}
	
	/**
	 * Invokes the save task to persist the given cache file.
	 * 
	 * @param file the name of the file to save
	 */
	private void saveCache(String file) {
		if (file != null && file.length() > 0 && this.cache != null && !file.equals(this.savingFile)) {
			Intent extraIntent = new Intent(this, AudioCacheSaver.class);
			// The cache must be an AudioCacheMap, since any other AudioCache implementation throws
			// ClassCastException here. The constructor and onCreate only ever assign an
			// AudioCacheMap.
			extraIntent.putExtra("com.bridalia.tilawahquran.di.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
			extraIntent.putExtra("com.bridalia.tilawahquran.di.extra.FILENAME", file);
			this.saving = true;
			this.savingFile = file;
			startService(extraIntent);
		}
	}
	
	/**
	 * Requests that the specified file be loaded. If another cache file is loaded, it is
	 * saved first and the requested file is loaded once the save has finished. Only the
	 * most recently requested file is kept as pending.
	 * 
	 * @param file the cache file name to load
	 */
	public final void requestLoad(String file) {
		if (file != null && file.length() > 0) {
			if (this.cacheFile == null || this.cacheFile.length() == 0) {
				loadCache(file);
			} else {
				if (!file.equals(this.cacheFile)) {
					this.pendingFile = file;
					// The current file is saved first and pendingFile records what to load next.
					// Example: with cacheFile "a.dat", requestLoad("b.dat") sets pending to
					// "b.dat" and starts saving "a.dat". A later requestLoad("c.dat") before that
					// save ends replaces pending with "c.dat", and its saveCache("a.dat") is
					// skipped because savingFile is still "a.dat".
					saveCache(cacheFile);
				} else {
					// Asking for the file that is already loaded cancels any earlier pending
					// request and does not reload.
					this.pendingFile = "";
				}
			}
		}
	}
    
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is created for every bind.
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	
	@Override
	public void onCreate() {
		// A null cache or the shared EMPTY instance is replaced, so the listener set below goes on
		// a map that belongs to this service.
		if (this.cache == null ||
				this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		
		// This must run before download() can call NetworkStatus.isConnected().
		NetworkStatus.init(this);

		this.cache.setListener(new ServiceCacheListener(this));
		
		// Each receiver is registered only if it is not registered already, so it never gets
		// registered twice.
		if (this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.bridalia.tilawahquran.di.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("com.bridalia.tilawahquran.di.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.bridalia.tilawahquran.di.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
	        
	        if (this.downloaderReceiver != null) {
	        	registerPackageReceiver(this.downloaderReceiver, filter);
	        }
		}
		
		if (this.saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.SAVED");
	        filter.addAction("com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.CANCELLED");
	        filter.addAction("com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
	        
	        if (this.saverReceiver != null) {
	        	registerPackageReceiver(this.saverReceiver, filter);
	        	
	        	// No save result can arrive before the receiver exists, so the save state starts
	        	// cleared.
	        	this.saving = false;
				this.savingFile = "";
	        }
		}
		
		if (this.loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.LOADED");
	        filter.addAction("com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.CANCELLED");
	        filter.addAction("com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
	        
	        if (this.loaderReceiver != null) {
	        	registerPackageReceiver(this.loaderReceiver, filter);
	        	
	        	// No load result can arrive before the receiver exists, so the load state starts
	        	// cleared.
	        	this.loading = false;
				this.loadingFile = "";
	        }
		}
	}

	/**
	 * Registers a receiver for broadcasts sent from within this application.
	 */
	private void registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. The flag parameter
		// exists only from API 33 on, so older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (this.downloaderReceiver != null) {
			// The field is set to null after unregistering, because unregistering the same
			// receiver twice throws IllegalArgumentException.
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		
		if (this.saverReceiver != null) {
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			
			this.saving = false;
			this.savingFile = "";
		}
		
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			
			this.loading = false;
			this.loadingFile = "";
		}
		
		// This must run after savingFile is reset above, or a save already running for cacheFile
		// would make this final save be skipped as a duplicate. It must also run before the cache
		// is set to null, because saveCache does nothing without a cache. If cacheFile is empty,
		// nothing is saved.
		saveCache(cacheFile);
		
		if (this.cache != null) {
			this.cache.setListener(null);
		}
		
		// From here on, every delegating method returns its default (false, "", NONE or an empty
		// item).
		this.cache = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// Every start intent must carry an action; a null action throws NullPointerException on
		// the comparisons below.
		final String action = intent.getAction();
		
		if (action.equals("com.bridalia.tilawahquran.di.AudioCache.action.START")) {
			// starting the service is all that is needed
		} else if (action.equals("com.bridalia.tilawahquran.di.AudioCache.action.SAVE_CACHE")) {
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			if (file == null || file.length() == 0) {
				// A missing or empty file name falls back to the default cache file.
				file = "com.bridalia.tilawahquran.di_cache.dat";
			}
			
			saveCache(file);
			
		} else if (action.equals("com.bridalia.tilawahquran.di.AudioCache.action.LOAD_CACHE")) {
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			if (file == null || file.length() == 0) {
				file = "com.bridalia.tilawahquran.di_cache.dat";
			}
			loadCache(file);
			
		} else if (action.equals("com.bridalia.tilawahquran.di.AudioCache.action.SET_ITEM")) {
			// setting items through this action is not handled
		} else if (action.equals("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD")) {
			
			String uri = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FROM_URI");
			
			
			final boolean overwrite = intent.getBooleanExtra("com.bridalia.tilawahquran.di.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", false);
			
			// A missing FROM_URI extra is passed as null, and download then returns false without
			// doing anything.
			download(uri, overwrite, autoplay);
			
		} else if (action.equals("com.bridalia.tilawahquran.di.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FROM_URI");
			
			deleteCachedFile(uri);
		}
		
		// If the process is killed, the service is not restarted until it is explicitly started
		// again.
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Sends a broadcast notification indicating the downloading status of a URI.
	 * 
	 * @param uri the URI of the file being downloaded
	 * @param path the path on the filesystem where the file is being downloaded to
	 */
	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.DOWNLOADING");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", uri);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.TO_PATH", path);
    	
    	sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating that the status of a cached file changed.
	 */
	final void broadcastStatusChange(String file, CacheState state) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.STATUS_CHANGE");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The state is sent by its enum name, so a null state throws NullPointerException.
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.STATUS", state.name());
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILE", file);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating the download of a URI has completed.
	 * 
	 * @param uri the URI of the file being downloaded
	 * @param path the path on the filesystem where the file is being downloaded to
	 */
	final void broadcastDownloaded(String uri, String path, boolean autoplay) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.DOWNLOADED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", uri);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.TO_PATH", path);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", autoplay);
    	
    	sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating that a cache file was loaded.
	 * 
	 * @param file the name of the loaded cache file
	 */
	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.LOADED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILENAME", file);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating that a cache file was saved.
	 */
	final void broadcastSaved(String file) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.SAVED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILENAME", file);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating the cancellation of a cache save or load.
	 */
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.CANCELLED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILENAME", file);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating a general error, without any details.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The file extra is set to an empty string, so receivers reading FILE get "" rather than
    	// null.
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILE", "");
    	
    	sendBroadcast(intent);
	}
	
	/**
	 * Sends an error broadcast carrying both the file and a message describing the failure.
	 */
	final void broadcastErrorMessage(String file, String message) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE", message);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILE", file);
    	
    	sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating an error, with the given value as the
	 * file extra.
	 */
	final void broadcastFileError(String file) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FILE", file);
    	
    	sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast notification indicating that a file was just deleted.
	 */
	final void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.DELETED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", uri);
    	intent.putExtra("com.bridalia.tilawahquran.di.extra.TO_PATH", path);
    	
    	sendBroadcast(intent);
	}
	
	/**
	 * Returns true if the cache contains the associated file, false otherwise.
	 * 
	 * @param uri the file key to check
	 * @return true if the file exists in the cache, false otherwise
	 */
	@Override
	public final boolean contains(String uri) {
		// Like the other delegating methods, this falls back to a default once the cache is gone
		// after onDestroy.
		return this.cache != null ? this.cache.contains(uri) : false;
	}
	
	/**
	 * Returns true if the cached file supplied has a file mapping in the cache.
	 * 
	 * @param uri the audio file (URI)
	 * @return true if the file has been cached, false otherwise
	 */
	@Override
	public final boolean hasCachedFile(String uri) {
		return this.cache != null ? this.cache.hasCachedFile(uri) : false;
	}
	
	/**
	 * Returns a CacheItem, by the supplied file name (key).
	 * 
	 * @param file the file
	 * @return the CacheItem associated with the file, or an empty CacheItem if there is no cache
	 */
	@Override
	public final CacheItem getItem(String file) {
		return this.cache != null ? this.cache.getItem(file) : CacheItem.empty();
	}
	
	/**
	 * Returns the path to the file supplied, as a string.
	 * 
	 * @param uri the file (URI)
	 * @return the local file path
	 */
	@Override
	public final String getPath(String uri) {
		return this.cache != null ? this.cache.getPath(uri) : "";
	}
	
	/**
	 * Returns the name of the cached file for the supplied file. 
	 * 
	 * @param uri the file (URI)
	 * @return the file name
	 */
	@Override
	public final String getFileName(String uri) {
		return this.cache != null ? this.cache.getFileName(uri) : "";
	}
	
	/**
	 * Creates a local file path for a String file (URI).
	 * 
	 * @param uri the file (URI)
	 * @return the created file path
	 */
	@Override
	public final String createPath(String uri) {
		return this.cache != null ? this.cache.createPath(uri) : "";
	}
	
	/**
	 * Stops a file download if it is currently in progress.
	 * 
	 * @param file the file to cancel the download for
	 */
	public final void cancelDownload(String file) {
		if (this.cache != null && file != null && file.length() > 0) {
			CacheState state = this.cache.getStatus(file);
			
			// Only a download in progress gets a cancel request; QUEUED entries are not cancelled
			// here.
			if (state == CacheState.QUEUED) {
				// queued downloads are left as they are
			} else if (state == CacheState.DOWNLOADING) {
				Intent cancelIntent = new Intent("com.bridalia.tilawahquran.di.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
    			cancelIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", file);
    			
    			startService(cancelIntent);
			}
		}
	}
	
	/**
	 * Removes a cached file. If the file exists on the filesystem, a background task
	 * handles its removal; otherwise the entry is reset to not completed and ready.
	 * 
	 * @param uri the file to remove
	 * @return true indicating a file removal was initiated, false to indicate an error 
	 * condition that will not be processed
	 */
	public final boolean deleteCachedFile(String uri) {
		
		// An entry whose stored path is empty still returns true, even though nothing is changed.
		boolean success = true;
		
		if (cache != null && uri != null && uri.length() > 0 &&
				cache.hasCachedFile(uri)) {
			
			String path = cache.getPath(uri);
			
			if (path != null && path.length() > 0) {
				File f = new File(path);
				
				if (f.exists()) {
					new FileDeleteTask(new FileDeleteCallback(this, uri, path)).execute(path);
				} else {
					// With no file on disk there is nothing to delete, so the entry is reset right
					// away instead of waiting for the background task.
					cache.setCompleted(uri, false);
					cache.setStatus(uri, CacheState.READY);
				}
			}
		} else {
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Initiates a download operation for the given URL supplied, and returns true if
	 * the download was queued, false if not.
	 * 
	 * @param uri the resource location
	 * @return true, indicating that the download has been queued or the file is already cached, false if otherwise
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		boolean success = true;

		if (this.cache != null && uri != null && uri.length() > 0) {
			
			/*
			 * If no overwrite was requested and the file is already cached, 
			 * report the cached item instead of downloading it again.
			 */
			if ((overwrite == false) && 
					this.cache.hasCachedFile(uri)) {
				
				
				String path = this.cache.getPath(uri);
				File file = new File(path);
				
				// A mapping whose file no longer exists on disk falls through and is downloaded
				// again.
				if (file.exists()) {
					this.cache.setStatus(uri, CacheState.READY);
					
					Intent intent = new Intent();
			    	intent.setAction("com.bridalia.tilawahquran.di.AudioCache.broadcast.ALREADY_IN_CACHE");
			    	intent.addCategory(Intent.CATEGORY_DEFAULT);
			    	intent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", uri);
			    	intent.putExtra("com.bridalia.tilawahquran.di.extra.TO_PATH", path);
			    	intent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", autoplay);
			    	
			    	sendBroadcast(intent);
					
					// A file already in the cache is reported as success without checking the
					// network.
					return success;
				}
				
			}
			
			if (NetworkStatus.isConnected()) {
				// QUEUED is set before the downloader starts. A cancelDownload in this window
				// sends no cancel, since only DOWNLOADING entries are cancelled.
				this.cache.setStatus(uri, CacheState.QUEUED);
				
				// The cache directory must exist before the downloader writes into it. A false
				// result from mkdirs is ignored.
				new File(this.cache.getDirectory()).mkdirs();
				
				String tempPath = this.cache.createPath(uri);
				// The target path is recorded before the download starts, so getPath returns it
				// while the download is in progress.
				this.cache.setPath(uri, tempPath);
				
				Intent intent = new Intent(this, FileDownloader.class);
	    		intent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", uri);
	    		intent.putExtra("com.bridalia.tilawahquran.di.extra.TO_PATH", this.cache.getPath(uri));
	    		intent.putExtra("com.bridalia.tilawahquran.di.extra.ACCEPT_HEADER", "audio/*");
	    		intent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", autoplay);
	    		// The downloader is always told not to overwrite. The overwrite argument only
	    		// decides whether the cached-file shortcut above is skipped.
	    		intent.putExtra("com.bridalia.tilawahquran.di.extra.OVERWRITE", false);
	    		
	    		ArrayList<String> invalidMimeTypes = new ArrayList<String>();
	    		invalidMimeTypes.add("text/html");
	    		
	    		intent.putStringArrayListExtra("com.bridalia.tilawahquran.di.extra.UNACCEPTABLE_MIME_TYPES", invalidMimeTypes);
	    		
	    		startService(intent);
			} else {
				// When offline, the request fails and the entry's status is left unchanged.
				success = false;
			}
			
		} else {
			success = false;
		}
		
		return success;
	}
	
	

	@Override
	public final void setCompleted(String uri, boolean bool) {
		if (this.cache != null) {
			this.cache.setCompleted(uri, bool);
		}
	}
	
	@Override
	public final void setPath(String uri, String path) {
		if (this.cache != null) {
			this.cache.setPath(uri, path);
		}
	}
	
	@Override
	public final void setStatus(String uri, CacheState state) {
		if (this.cache != null) {
			this.cache.setStatus(uri, state);
		}
	}
	
	@Override
	public final void setEntry(String uri, int key, CacheState state) {
		if (this.cache != null) {
			this.cache.setEntry(uri, key, state);
		}
	}
	
	@Override
	public final void setPosition(String uri, int position) {
		if (this.cache != null) {
			this.cache.setPosition(uri, position);
		}
	}
	
	@Override
	public final void setListener(AudioCacheListener listener) {
    	// This listener is separate from the ServiceCacheListener that onCreate sets on the cache
    	// itself.
    	this.listener = listener;
    }
	
	@Override
	public final CacheState getStatus(String file) {
		return this.cache != null ? this.cache.getStatus(file) : CacheState.NONE;
	}

	@Override
	public final String getDirectory() {
		return this.cache != null ? this.cache.getDirectory() : "";
	}
}
