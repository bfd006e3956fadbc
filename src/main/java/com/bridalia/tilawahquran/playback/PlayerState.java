package com.bridalia.tilawahquran.playback;

/**
 * The states of the audio player.
 */
public enum PlayerState
{
	Stopped, Preparing, Playing, Paused
}
