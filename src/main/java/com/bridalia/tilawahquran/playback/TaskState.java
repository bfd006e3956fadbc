package com.bridalia.tilawahquran.playback;

/**
 * The states of a background task.
 */
public enum TaskState
{
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
