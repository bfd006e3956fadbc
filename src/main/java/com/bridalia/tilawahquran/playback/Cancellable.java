package com.bridalia.tilawahquran.playback;

/**
 * A background task a screen holds while it loads a track's info, so that it can cancel it.
 */
public interface Cancellable {

    /**
     * Cancels the task; a cancelled task delivers nothing to its callback.
     * @param mayInterruptIfRunning true to interrupt the thread running the task
     * @return false if the task could not be cancelled, usually because it already completed
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
