package com.bridalia.tilawahquran.playback;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A reciter's list of {@link AudioItem} tracks, with the current track,
 * the repeat and playlist (shuffle) modes and the player's state.
 * <p>
 * The tracks keep the order of the list; in {@link PlaylistMode#SHUFFLE} mode
 * the tracks are played in the order of a shuffled copy of their indexes.
 * </p>
 */
public class Playlist
{
	/**
	 * Created lazily by validate and shared by all playlists.
	 */
	private static Random random;

	String id;
	String title;
	String description;
	String className;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Empty until shuffled; it is rebuilt whenever its length differs from the track count.
	 */
	int[] shuffleOrder = new int[0];
	/**
	 * -1 means no current track.
	 */
	int currentIndex = -1;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	PlayerState playerState = PlayerState.Stopped;

	/**
	 * A null id or title is stored as an empty string.
	 */
	Playlist(String id, String title)
	{
		this.id = (id == null ? "" : id);
		this.title = (title == null ? "" : title);
		this.description = "";
		this.className = "";
	}

	/**
	 * Makes sure the random number generator used for shuffling is there.
	 */
	static void validate()
	{
		if(random == null)
		{
			random = new Random();
		}
	}

	/**
	 * Tells whether a track list from resources holds a remote playlist file,
	 * which the playlist manager has to expand.
	 * @param context the context whose resources hold the arrays
	 * @param typesRes the string-array of track type tokens
	 * @param filesRes the string-array of track files
	 * @return true if one of the tracks is a playlist file
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes)
	{
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesRes);
		String[] files = res.getStringArray(filesRes);
		// Stops at the shorter array. A playlist token with an empty file does not count.
		for(int i = 0; i < types.length && i < files.length; i++)
		{
			if(AudioItem.SourceType.fromToken(types[i]) == AudioItem.SourceType.PLAYLIST && files[i].length() > 0)
			{
				return true;
			}
		}
		return false;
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
	 * @return the asset folder of the bundled tracks: the part of the playlist's id before its last '/'
	 */
	public String getFolder()
	{
		// slash > 0, so an id with no '/' or only a leading one gives "": "a/b/c" gives "a/b".
		int slash = id.lastIndexOf('/');
		return (slash > 0 ? id.substring(0, slash) : "");
	}

	public int size()
	{
		return items.size();
	}

	public AudioItem getItem(int index)
	{
		return (isValidIndex(index) ? items.get(index) : null);
	}

	/**
	 * @return the address of the track at the index, or null
	 */
	public String getUri(int index)
	{
		return (isValidIndex(index) ? items.get(index).getUri() : null);
	}

	public boolean isValidIndex(int index)
	{
		return (index >= 0 && index < items.size());
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		// An out-of-range index clears the current track rather than being clamped.
		currentIndex = (isValidIndex(index) ? index : -1);
	}

	public boolean isCurrentIndex(int index)
	{
		// -1 never matches, so with no current track no index is current.
		return (index != -1 && index == currentIndex);
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item)
	{
		for(int i = 0; i < items.size(); i++)
		{
			if(AudioItem.isSame(items.get(i), item))
			{
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri)
	{
		for(int i = 0; i < items.size(); i++)
		{
			if(items.get(i).getUri().equals(uri))
			{
				return i;
			}
		}
		return -1;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode)
	{
		playlistMode = mode;
	}

	public PlayerState getPlayerState()
	{
		return playerState;
	}

	public void setPlayerState(PlayerState state)
	{
		playerState = state;
	}

	/**
	 * Shuffles the play order; the current track, if any, comes first.
	 */
	public void shuffle()
	{
		validate();
		int n = items.size();
		int[] order = new int[n];
		for(int i = 0; i < n; i++)
		{
			order[i] = i;
		}
		// Fisher–Yates shuffle: with a uniform nextInt, every order of the n indexes is equally
		// likely.
		for(int i = n - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		// Moves the current track to the front by swapping: order [2,0,1] with current 1 becomes
		// [1,0,2]. With no current track the order is kept.
		for(int i = 0; i < n; i++)
		{
			if(order[i] == currentIndex)
			{
				order[i] = order[0];
				order[0] = currentIndex;
				break;
			}
		}
		shuffleOrder = order;
	}

	/**
	 * Moves to the next track in play order. A track that completes
	 * ({@link AdvanceMode#AUTOMATIC}) is played again in {@link RepeatMode#ONE_TRACK}
	 * mode; after the last track the list starts over in {@link RepeatMode#ALL_TRACKS} mode.
	 * @return true if there is a current track afterwards to play
	 */
	public boolean advance(AdvanceMode mode)
	{
		if(items.isEmpty())
		{
			return false;
		}
		// Repeat-one applies only when a track completes; a manual skip still moves on.
		if(mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
		{
			return true;
		}
		// With no current track playPosition gives -1, so the first track in play order is chosen.
		int position = playPosition() + 1;
		if(position >= items.size())
		{
			if(repeatMode != RepeatMode.ALL_TRACKS)
			{
				// At the end without repeat-all, the current index is left unchanged.
				return false;
			}
			position = 0;
		}
		currentIndex = playOrder(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first track
	 * it goes to the last one in {@link RepeatMode#ALL_TRACKS} mode.
	 * @return true if the current track changed
	 */
	public boolean previous()
	{
		if(items.isEmpty())
		{
			return false;
		}
		// With no current track the position is -2. It becomes the last track in repeat-all mode;
		// otherwise false is returned.
		int position = playPosition() - 1;
		if(position < 0)
		{
			if(repeatMode != RepeatMode.ALL_TRACKS)
			{
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = playOrder(position);
		return true;
	}

	/**
	 * @return true if the other playlist has this one's id and tracks
	 */
	public boolean isSameAs(Playlist other)
	{
		if(other == null || !id.equals(other.id) || items.size() != other.items.size())
		{
			return false;
		}
		for(int i = 0; i < items.size(); i++)
		{
			if(!AudioItem.isSame(items.get(i), other.items.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if the other playlist is the same as this one and at the same track
	 */
	public boolean isEqualTo(Playlist other)
	{
		return (isSameAs(other) && currentIndex == other.currentIndex);
	}

	/**
	 * @return true if the other playlist is the same as this one and plays its tracks in the same order
	 */
	public boolean playsInSameOrderAs(Playlist other)
	{
		// shuffleOrder is compared even in SEQUENTIAL mode, where it can still hold an earlier
		// shuffle.
		return (isSameAs(other) && playlistMode == other.playlistMode && Arrays.equals(shuffleOrder, other.shuffleOrder));
	}

	private int playPosition()
	{
		if(currentIndex == -1)
		{
			return -1;
		}
		if(playlistMode == PlaylistMode.SHUFFLE)
		{
			if(shuffleOrder.length != items.size())
			{
				// A reshuffle puts the current track first, so its position becomes 0.
				shuffle();
			}
			for(int i = 0; i < shuffleOrder.length; i++)
			{
				if(shuffleOrder[i] == currentIndex)
				{
					return i;
				}
			}
		}
		// Also used when the current index is not found in the shuffle order.
		return currentIndex;
	}

	private int playOrder(int position)
	{
		if(playlistMode == PlaylistMode.SHUFFLE)
		{
			if(shuffleOrder.length != items.size())
			{
				shuffle();
			}
			// Callers pass a position from 0 to size - 1.
			return shuffleOrder[position];
		}
		return position;
	}
}
