package com.bridalia.tilawahquran.playback;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache, as a map from each audio file (URI) to its {@link CacheItem}. The
 * cached files are kept in the cache's directory on the external storage.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	
	/**
	 * A cache that holds no files.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	
	/**
	 * The items of the cache, by file (URI).
	 */
	final HashMap<String, CacheItem> items;
	
	/**
	 * The listener that is told about state changes.
	 */
	private AudioCacheListener listener;
	
	/**
	 * Constructor for the AudioCacheMap.
	 */
	public AudioCacheMap() {
		this.items = new HashMap<String, CacheItem>();
	}
	
	/**
	 * Returns the item of the file, adding a new one if the cache has none.
	 */
	private CacheItem entry(String uri) {
		// Every setter goes through here, so writing to an unknown URI adds it. getItem never
		// adds.
		CacheItem item = this.items.get(uri);
		
		if (item == null) {
			item = new CacheItem();
			this.items.put(uri, item);
		}
		
		return item;
	}
	
	/**
	 * Returns the last segment of the URI's path, or the URI's hash code if its path is empty.
	 */
	private static String nameOf(String uri) {
		// A URI whose path ends in /surah/001.mp3 gives 001.mp3. A URI with no path segment gives
		// its hash code as a decimal string, which may be negative.
		String name = Uri.parse(uri).getLastPathSegment();
		return name != null && name.length() > 0 ? name : String.valueOf(uri.hashCode());
	}
	
	/**
	 * Tells the listener that the state of a file changed.
	 */
	private void stateChanged(String uri, CacheState state) {
		if (this.listener != null) {
			this.listener.onStateChanged(uri, state);
		}
	}
	
	@Override
	public boolean contains(String uri) {
		return this.items.containsKey(uri);
	}
	
	@Override
	public boolean hasCachedFile(String uri) {
		CacheItem item = this.items.get(uri);
		return item != null && item.completed && item.path.length() > 0;
	}
	
	@Override
	public CacheItem getItem(String uri) {
		CacheItem item = this.items.get(uri);
		return item != null ? item : CacheItem.empty();
	}
	
	@Override
	public String getPath(String uri) {
		return getItem(uri).path;
	}
	
	@Override
	public String getFileName(String uri) {
		String path = getPath(uri);
		
		// A recorded path wins over the name taken from the URI, because createPath may have added
		// a numeric suffix.
		if (path.length() > 0) {
			return new File(path).getName();
		}
		
		return nameOf(uri);
	}
	
	@Override
	public String createPath(String uri) {
		String name = nameOf(uri);
		String base = name;
		String extension = "";
		int dot = name.lastIndexOf('.');
		
		// dot > 0 keeps a name such as .mp3 whole, as the base with no extension.
		if (dot > 0) {
			base = name.substring(0, dot);
			extension = name.substring(dot);
		}
		
		File file = new File(getDirectory(), name);
		
		// Tries suffixes until a name is free. If 001.mp3 and 001-1.mp3 exist, the result is
		// 001-2.mp3. The file is not created, so two calls before either file is written return
		// the same path.
		for (int i = 1; file.exists(); i++) {
			file = new File(getDirectory(), base + "-" + i + extension);
		}
		
		return file.getPath();
	}
	
	@Override
	public void setCompleted(String uri, boolean bool) {
		entry(uri).completed = bool;
	}
	
	@Override
	public void setPath(String uri, String path) {
		entry(uri).path = path;
	}
	
	@Override
	public void setStatus(String uri, CacheState state) {
		// Only setStatus and setEntry notify the listener; setPath, setCompleted and setPosition
		// change the item silently.
		entry(uri).state = state;
		stateChanged(uri, state);
	}
	
	@Override
	public void setEntry(String uri, int key, CacheState state) {
		CacheItem item = entry(uri);
		item.position = key;
		item.state = state;
		stateChanged(uri, state);
	}
	
	@Override
	public void setPosition(String uri, int position) {
		entry(uri).position = position;
	}
	
	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	public CacheState getStatus(String uri) {
		return getItem(uri).state;
	}
	
	@Override
	public String getDirectory() {
		// The directory is on shared external storage and is not created here.
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.bridalia.tilawahquran/cache/audio").getPath();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in the order key, path, completed as 0 or 1, state name,
		// position. createFromParcel must read them in that same order. The listener is not
		// written.
		dest.writeInt(this.items.size());
		
		for (Map.Entry<String, CacheItem> e : this.items.entrySet()) {
			CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(item.path);
			dest.writeInt(item.completed ? 1 : 0);
			dest.writeString(item.state.name());
			dest.writeInt(item.position);
		}
	}
	
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap cache = new AudioCacheMap();
			int count = in.readInt();
			
			for (int i = 0; i < count; i++) {
				CacheItem item = new CacheItem();
				String uri = in.readString();
				item.path = in.readString();
				item.completed = in.readInt() != 0;
				// valueOf throws if the parcel holds a state name that CacheState does not define.
				item.state = CacheState.valueOf(in.readString());
				item.position = in.readInt();
				cache.items.put(uri, item);
			}
			
			return cache;
		}
		
		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
