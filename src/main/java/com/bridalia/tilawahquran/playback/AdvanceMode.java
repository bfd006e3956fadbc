package com.bridalia.tilawahquran.playback;

/**
 * How a playlist moves to another track: by the user (MANUAL) or when a track completes (AUTOMATIC).
 */
public enum AdvanceMode
{
	MANUAL, AUTOMATIC
}
