package com.bridalia.tilawahquran.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app-wide playback preferences, kept in the default SharedPreferences.
 */
public final class PodcastPreferences {
	
	/**
	 * The key of the player type preference.
	 */
	static final String PLAYER_TYPE_KEY = "PlayerType";
	
	private PodcastPreferences() {
	}
	
	/**
	 * Returns the player type chosen in the preferences; STREAM when none was chosen.
	 * 
	 * @param context the context whose preferences are read
	 */
	public static StreamType getPlayerType(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		return StreamType.valueOf(prefs.getString(PLAYER_TYPE_KEY, StreamType.STREAM.name()));
	}
}
