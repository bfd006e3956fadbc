package com.bridalia.tilawahquran.playback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a {@link Playlist}: a file bundled in the screen's asset folder,
 * a remote file, a live stream or a remote playlist file (.m3u, .pls).
 * <p>
 * It is {@link Parcelable}, so it can travel in intents and saved state.
 * </p>
 */
public class AudioItem implements Parcelable
{
	/**
	 * Where an {@link AudioItem} comes from; each type has the token
	 * used for it in the string-array resources *_track_types.
	 */
	public enum SourceType
	{
		FILE("file"), REMOTE("remote"), STREAM("stream"), PLAYLIST("playlist");

		private final String token;

		SourceType(String token)
		{
			this.token = token;
		}

		/**
		 * @return true if the item is a live stream
		 */
		public boolean isLiveStream()
		{
			return (this == STREAM);
		}

		/**
		 * Reads a token of the *_track_types resources.
		 * @param token a track type token ("file", "remote", "stream", "playlist")
		 * @return the source type, or {@link #REMOTE} for an unknown token
		 */
		static SourceType fromToken(String token)
		{
			for(SourceType type : values())
			{
				if(type.token.equalsIgnoreCase(token == null ? "" : token.trim()))
				{
					return type;
				}
			}
			return REMOTE;
		}
	}

	String id;
	String title;
	String description;
	String uri;
	String artist;
	String album;
	String year;
	SourceType type;

	AudioItem(String id, String title, String description, String uri, SourceType type)
	{
		this.id = (id == null ? "" : id);
		this.title = (title == null ? "" : title);
		this.description = (description == null ? "" : description);
		this.uri = (uri == null ? "" : uri);
		this.artist = "";
		this.album = "";
		this.year = "";
		this.type = (type == null ? SourceType.REMOTE : type);
	}

	/**
	 * @return an item with no id, title or address
	 */
	static AudioItem empty()
	{
		return new AudioItem("", "", "", "", SourceType.REMOTE);
	}

	/**
	 * @return true if both items are set and stand for the same track
	 */
	static boolean isSame(AudioItem a, AudioItem b)
	{
		return (a != null && b != null && a.id.equals(b.id) && a.uri.equals(b.uri));
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * @return the remote address of the item, or its file name in the playlist's folder when it is bundled
	 */
	public String getUri()
	{
		return uri;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public SourceType getType()
	{
		return type;
	}

	/**
	 * @return true if the item is a file bundled in the app's assets
	 */
	public boolean isAsset()
	{
		return (type == SourceType.FILE);
	}

	/**
	 * @return true if the item is a remote file that the audio cache can download
	 */
	public boolean isCacheable()
	{
		return (type == SourceType.REMOTE);
	}

	/**
	 * @return true if the item's address is shown with its title and shared
	 */
	public boolean showsUri()
	{
		return (type == SourceType.REMOTE || type == SourceType.STREAM);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(uri);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		dest.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), null);
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.type = SourceType.valueOf(in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
