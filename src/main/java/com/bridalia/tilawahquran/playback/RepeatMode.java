package com.bridalia.tilawahquran.playback;

/**
 * How the tracks of a playlist are repeated.
 */
public enum RepeatMode
{
	OFF, ONE_TRACK, ALL_TRACKS
}
