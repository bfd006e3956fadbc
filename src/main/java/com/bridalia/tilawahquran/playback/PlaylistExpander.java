package com.bridalia.tilawahquran.playback;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a {@link Playlist} from a screen's string-array resources (track files,
 * titles, descriptions and types). In {@link PlaylistLoadMode#AUTOMATIC} mode each
 * remote playlist file (.m3u, .pls) in the list is fetched over HTTP and unrolled
 * into its tracks.
 * <p>
 * Screens call it as <code>new PlaylistExpander(context).setName(..)...build()</code>,
 * playlist managers as <code>new PlaylistExpander(id, title)...setTracks(..).build()</code>.
 * An expansion in progress can be cancelled from another thread.
 * </p>
 */
public class PlaylistExpander
{
	private volatile TaskState state = TaskState.PENDING;

	private String id;
	private String title;
	private String description = "";
	private String className = "";
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] types = new String[0];

	public PlaylistExpander(Context context)
	{
		this("", "");
	}

	public PlaylistExpander(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 * @param name the playlist's id: its asset folder, '/', and a name
	 */
	public PlaylistExpander setName(String name)
	{
		this.id = name;
		return this;
	}

	public PlaylistExpander setDescription(String description)
	{
		this.description = description;
		return this;
	}

	/**
	 * @param className the class name of the screen that owns the playlist
	 */
	public PlaylistExpander setClassName(String className)
	{
		this.className = className;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode)
	{
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
		return this;
	}

	/**
	 * Takes the tracks from the string-array resources.
	 */
	public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes)
	{
		Resources res = context.getResources();
		return setTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
				res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	/**
	 * Takes the tracks from the contents of the string-array resources.
	 */
	public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	public boolean isPending()
	{
		return (state == TaskState.PENDING);
	}

	public boolean isRunning()
	{
		return (state == TaskState.RUNNING);
	}

	public boolean isCancelled()
	{
		return (state == TaskState.CANCELLED);
	}

	public void cancel()
	{
		state = TaskState.CANCELLED;
	}

	/**
	 * Builds the playlist, unrolling the remote playlist files.
	 * @return the playlist, or null if cancelled or a remote playlist couldn't be read
	 */
	public Playlist build()
	{
		if(state == TaskState.CANCELLED)
		{
			return null;
		}
		state = TaskState.RUNNING;
		Playlist playlist = new Playlist(id, title);
		playlist.description = (description == null ? "" : description);
		playlist.className = (className == null ? "" : className);
		playlist.playlistMode = playlistMode;
		playlist.repeatMode = repeatMode;
		for(int i = 0; i < files.length; i++)
		{
			if(state == TaskState.CANCELLED)
			{
				return null;
			}
			String file = files[i];
			String itemTitle = (i < titles.length ? titles[i] : "");
			String itemDescription = (i < descriptions.length ? descriptions[i] : "");
			AudioItem.SourceType type = AudioItem.SourceType.fromToken(i < types.length ? types[i] : "");
			if(type == AudioItem.SourceType.PLAYLIST && loadMode == PlaylistLoadMode.AUTOMATIC)
			{
				try
				{
					TrackInfoHolder list = unroll(file);
					for(Object o : list.entries)
					{
						TrackInfoHolder entry = (TrackInfoHolder) o;
						AudioItem item = new AudioItem(entry.path, entry.title.length() > 0 ? entry.title : itemTitle,
								itemDescription, entry.path, AudioItem.SourceType.REMOTE);
						item.artist = entry.artist;
						item.album = (entry.album.length() > 0 ? entry.album : list.title);
						playlist.items.add(item);
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
					if(state != TaskState.CANCELLED)
					{
						state = TaskState.FAILED;
					}
					return null;
				}
			}
			else
			{
				playlist.items.add(new AudioItem(file, itemTitle, itemDescription, file, type));
			}
		}
		if(state == TaskState.CANCELLED)
		{
			return null;
		}
		playlist.setCurrentIndex(currentIndex);
		if(playlistMode == PlaylistMode.SHUFFLE)
		{
			playlist.shuffle();
		}
		state = TaskState.FINISHED;
		return playlist;
	}

	/**
	 * Fetches a remote .m3u or .pls playlist file and reads its entries.
	 * @param url the playlist file's address
	 * @return a holder of the file's address and title, with one holder for each entry
	 */
	private TrackInfoHolder unroll(String url) throws IOException
	{
		TrackInfoHolder list = new TrackInfoHolder(this, (byte) 0);
		list.path = url;
		URL base = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) base.openConnection();
		try
		{
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			boolean pls = url.toLowerCase().endsWith(".pls");
			TrackInfoHolder entry = new TrackInfoHolder(this, (byte) 0);
			String line;
			while((line = reader.readLine()) != null && state != TaskState.CANCELLED)
			{
				line = line.trim();
				if(line.length() == 0)
				{
					continue;
				}
				if(pls)
				{
					int eq = line.indexOf('=');
					if(eq < 0)
					{
						continue;
					}
					String key = line.substring(0, eq).toLowerCase();
					String value = line.substring(eq + 1).trim();
					if(key.startsWith("file"))
					{
						entry = entryAt(list, key.substring(4));
						entry.path = new URL(base, value).toString();
					}
					else if(key.startsWith("title"))
					{
						entry = entryAt(list, key.substring(5));
						readTitle(entry, value);
					}
				}
				else if(line.startsWith("#EXTINF:"))
				{
					int comma = line.indexOf(',');
					if(comma >= 0)
					{
						readTitle(entry, line.substring(comma + 1).trim());
					}
				}
				else if(line.startsWith("#PLAYLIST:"))
				{
					list.title = line.substring(10).trim();
				}
				else if(!line.startsWith("#"))
				{
					entry.path = new URL(base, line).toString();
					list.entries.add(entry);
					entry = new TrackInfoHolder(this, (byte) 0);
				}
			}
			reader.close();
		}
		finally
		{
			connection.disconnect();
		}
		return list;
	}

	/**
	 * @return the holder of a .pls file's numbered entry, added to the list when first named
	 */
	private TrackInfoHolder entryAt(TrackInfoHolder list, String number) throws IOException
	{
		int n;
		try
		{
			n = Integer.parseInt(number.trim());
		}
		catch(NumberFormatException e)
		{
			n = 0;
		}
		if(n < 1)
		{
			throw new IOException("Invalid .pls entry number " + number);
		}
		while(list.entries.size() < n)
		{
			list.entries.add(new TrackInfoHolder(this, (byte) 0));
		}
		return (TrackInfoHolder) list.entries.get(n - 1);
	}

	/**
	 * Reads an entry's "Artist - Title" text.
	 */
	private static void readTitle(TrackInfoHolder entry, String text)
	{
		int dash = text.indexOf(" - ");
		if(dash > 0)
		{
			entry.artist = text.substring(0, dash).trim();
			entry.title = text.substring(dash + 3).trim();
		}
		else
		{
			entry.title = text;
		}
	}
}
