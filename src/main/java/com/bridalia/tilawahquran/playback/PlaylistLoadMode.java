package com.bridalia.tilawahquran.playback;

/**
 * How a playlist's tracks are loaded.
 */
public enum PlaylistLoadMode
{
	AUTOMATIC
}
