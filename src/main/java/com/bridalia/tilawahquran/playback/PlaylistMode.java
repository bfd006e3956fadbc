package com.bridalia.tilawahquran.playback;

/**
 * The order in which the tracks of a playlist are played.
 */
public enum PlaylistMode
{
	SEQUENTIAL, SHUFFLE
}
