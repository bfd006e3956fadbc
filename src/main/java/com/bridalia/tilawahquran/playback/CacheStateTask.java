/*
 * Brings the cache records for the activity's playlist into line with storage and with the player,
 * in the background, and returns whether any record changed. Each item the cache knows that is
 * marked cached but whose file is absent, or whose storage is unmounted, is marked incomplete.
 * When the audio service exists, queued items are downloaded if allowed, and leftover PLAYING or
 * STREAMING statuses on other items become STOPPED. The current item then takes STREAMING, PLAYING
 * or PAUSED from the player. onPostExecute refreshes the list adapter only if something changed.
 */
package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStateTask extends BackgroundTask {
    /**
     * This must be set before execute, since doInBackground dereferences it at once; the
     * activity's fields are read from the background thread.
     */
    Audio103342 activity;

    @Override
    protected final Object doInBackground(Object object[]) {
        boolean changed = false;
        if (activity.localPlaylist != null && activity.audioCacheService != null) {
            // Storage is checked once per run; when it is unmounted every cached record fails the
            // presence test and is reset.
            boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            boolean canCache = NetworkStatus.canDownload();

            if (activity.audioService != null) {
                // isCurrentItem only counts together with isListPlaying, so when the service plays
                // another list, the empty item used for currentTrack never matters.
                boolean isListPlaying = activity.localPlaylist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentTrack = isListPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.localPlaylist.size();
                // Checking isCancelled on each pass stops the scan early; the flag then reports
                // only the changes made so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = activity.localPlaylist.getItem(i);
                    if (track == null) {
                        continue;
                    }

                    String id = track.getId();
                    boolean isCurrentItem = AudioItem.isSame(track, currentTrack);

                    if (activity.audioCacheService.contains(id)) {
                        CacheItem info = activity.audioCacheService.getItem(id);
                        // Example: a record marked cached whose file was deleted gives present
                        // false, so it is marked incomplete and changed becomes true.
                        if (info.isCached()) {
                            boolean present = mounted && Audio103342.isCached(activity, id);
                            if (!present) {
                                activity.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }
                        }

                        // The state comes from the same record fetched before setCompleted, not
                        // from a fresh read.
                        CacheState state = info.getState();
                        // A download starts only when downloading is allowed, the item is QUEUED
                        // and cacheable, and it is not a live stream; starting a download does not
                        // set changed.
                        if (canCache && state == CacheState.QUEUED) {
                            if (track.isCacheable() && !track.getType().isLiveStream()) {
                                activity.audioCacheService.download(track.getId(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!isListPlaying || !isCurrentItem)) {
                            // Example: item A still marked PLAYING while the service plays item B
                            // is reset to STOPPED here.
                            activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    // Past this point only the service's current item, in the list it is playing,
                    // is handled.
                    if (!isListPlaying || !isCurrentItem)
                        continue;

                    // The continue skips the paused check, because a playing item is already
                    // marked STREAMING or PLAYING.
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                        continue;
                    }

                    // An item that is neither playing nor paused keeps whatever status it had.
                    if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }

            } else {
                // Without the audio service only the file-presence check runs; no downloads start
                // and no statuses change.
                int count = activity.localPlaylist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = activity.localPlaylist.getItem(i);
                    if (track == null) {
                        continue;
                    }

                    String id = track.getId();
                    if (activity.audioCacheService.contains(id)) {
                        CacheItem info = activity.audioCacheService.getItem(id);
                        if (info.isCached()) {
                            boolean present = mounted && Audio103342.isCached(activity, id);
                            if (!present) {
                                activity.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object object) {
        // A cancelled task, or a run with no changes, leaves the list alone; the cast assumes the
        // adapter is a BaseAdapter.
        boolean changed = ((Boolean) object).booleanValue();
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
