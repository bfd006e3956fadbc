package com.bridalia.tilawahquran.playback;

/**
 * How the player gets remote tracks.
 */
public enum StreamType
{
	STREAM
}
