package com.bridalia.tilawahquran.playback;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a {@link Playlist} as JSON, with the time it was saved, to a file in the
 * app's files folder, and loads it back.
 * <p>
 * A playlist manager makes one for each load or save task; it can cancel the
 * task by setting {@link #state} to {@link TaskState#CANCELLED}.
 * </p>
 */
public class PlaylistStorage
{
	/**
	 * Written on the main thread to cancel, and polled by load and save on the worker thread,
	 * hence volatile.
	 */
	volatile TaskState state = TaskState.PENDING;

	/** The time the loaded or saved playlist was saved, in milliseconds since the epoch. */
	long timestamp;

	private Playlist playlist;
	private JSONObject loaded;

	public PlaylistStorage()
	{
	}

	public PlaylistStorage(Playlist playlist)
	{
		this.playlist = playlist;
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

	public boolean isFailed()
	{
		return (state == TaskState.FAILED);
	}

	/**
	 * Reads a saved playlist file and its time stamp; {@link #readPlaylist(Context)} then gives the playlist.
	 * @param context the context whose files folder holds the file
	 * @param filename the file's name
	 * @throws FileNotFoundException if there is no such file
	 * @throws IOException if the file can't be read
	 */
	public void load(Context context, String filename) throws IOException
	{
		// Cancelled before starting: nothing is read, loaded stays null, and the caller sees
		// isCancelled.
		if(state == TaskState.CANCELLED)
		{
			return;
		}
		state = TaskState.RUNNING;
		File file = new File(context.getFilesDir(), filename);
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while((n = in.read(buffer)) != -1)
			{
				// Cancellation is checked once per 8192-byte chunk. Returning leaves loaded null,
				// and finally still closes the file.
				if(state == TaskState.CANCELLED)
				{
					return;
				}
				bytes.write(buffer, 0, n);
			}
			loaded = new JSONObject(bytes.toString("UTF-8"));
			// A missing or non-numeric timestamp fails the whole load as an IOException.
			timestamp = loaded.getLong("timestamp");
			// A cancel that arrives after reading keeps CANCELLED, so the caller does not use the
			// result.
			if(state != TaskState.CANCELLED)
			{
				state = TaskState.FINISHED;
			}
		}
		catch(JSONException e)
		{
			state = TaskState.FAILED;
			throw new IOException("Invalid playlist file " + filename, e);
		}
		catch(IOException e)
		{
			state = TaskState.FAILED;
			// A FileNotFoundException is rethrown as it is, so the caller can tell a missing file
			// from a bad one.
			throw e;
		}
		finally
		{
			if(in != null)
			{
				in.close();
			}
		}
	}

	/**
	 * @return the playlist read by {@link #load(Context, String)}
	 * @throws IOException if the file doesn't hold a playlist
	 */
	public Playlist readPlaylist(Context context) throws IOException
	{
		// Needs a load that got as far as parsing the JSON.
		if(loaded == null)
		{
			throw new IOException("No playlist loaded");
		}
		try
		{
			JSONObject json = loaded;
			Playlist p = new Playlist(json.getString("id"), json.getString("title"));
			// Only description, className, artist, album and year are optional and default to "";
			// every other key must be present.
			p.description = json.optString("description", "");
			p.className = json.optString("className", "");
			p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			p.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
			JSONArray items = json.getJSONArray("items");
			for(int i = 0; i < items.length(); i++)
			{
				JSONObject o = items.getJSONObject(i);
				AudioItem item = new AudioItem(o.getString("id"), o.getString("title"), o.getString("description"),
						o.getString("uri"), AudioItem.SourceType.valueOf(o.getString("type")));
				item.artist = o.optString("artist", "");
				item.album = o.optString("album", "");
				item.year = o.optString("year", "");
				p.items.add(item);
			}
			JSONArray order = json.getJSONArray("shuffleOrder");
			p.shuffleOrder = new int[order.length()];
			for(int i = 0; i < order.length(); i++)
			{
				p.shuffleOrder[i] = order.getInt(i);
			}
			p.setCurrentIndex(json.getInt("currentIndex"));
			return p;
		}
		catch(JSONException e)
		{
			throw new IOException("Invalid playlist", e);
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException("Invalid playlist", e);
		}
	}

	/**
	 * Saves the playlist given to the constructor, with the current time as its time stamp.
	 * @param context the context whose files folder gets the file
	 * @param filename the file's name
	 * @throws IOException if the file can't be written, or the save was cancelled before writing it
	 */
	public void save(Context context, String filename) throws IOException
	{
		if(state == TaskState.CANCELLED)
		{
			throw new IOException("Save of " + filename + " cancelled");
		}
		state = TaskState.RUNNING;
		try
		{
			// The time stamp is what a later load compares with its timeout.
			timestamp = System.currentTimeMillis();
			JSONObject json = new JSONObject();
			json.put("timestamp", timestamp);
			json.put("id", playlist.id);
			json.put("title", playlist.title);
			json.put("description", playlist.description);
			json.put("className", playlist.className);
			json.put("repeatMode", playlist.repeatMode.name());
			json.put("playlistMode", playlist.playlistMode.name());
			json.put("currentIndex", playlist.currentIndex);
			JSONArray items = new JSONArray();
			for(AudioItem item : playlist.items)
			{
				JSONObject o = new JSONObject();
				o.put("id", item.id);
				o.put("title", item.title);
				o.put("description", item.description);
				o.put("uri", item.uri);
				o.put("artist", item.artist);
				o.put("album", item.album);
				o.put("year", item.year);
				o.put("type", item.type.name());
				items.put(o);
			}
			json.put("items", items);
			JSONArray order = new JSONArray();
			for(int index : playlist.shuffleOrder)
			{
				order.put(index);
			}
			json.put("shuffleOrder", order);

			File file = new File(context.getFilesDir(), filename);
			// Last chance to cancel; opening the stream truncates the file, so a cancel here
			// leaves the old file intact.
			if(state == TaskState.CANCELLED)
			{
				throw new IOException("Save of " + filename + " cancelled");
			}
			OutputStream out = new FileOutputStream(file);
			try
			{
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			state = TaskState.FINISHED;
		}
		catch(JSONException e)
		{
			state = TaskState.FAILED;
			throw new IOException("Can't write playlist", e);
		}
		catch(IOException e)
		{
			// A cancelled save keeps CANCELLED rather than FAILED.
			if(state != TaskState.CANCELLED)
			{
				state = TaskState.FAILED;
			}
			throw e;
		}
	}
}
