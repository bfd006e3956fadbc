/*
 * Runs in the background to bring the cache service's per-track state in line with the playlist,
 * external storage and the audio service. doInBackground walks the playlist and returns whether
 * any state changed. onPostExecute uses that result to decide whether to refresh the list adapter.
 */
package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class RefreshCacheTask extends BackgroundTask {
    /**
     * This field is read without a null check in both doInBackground and onPostExecute, so it must
     * be set before the task runs.
     */
    Audio103310 activity;

     protected final Object doInBackground(Object[] objectArr) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            boolean canDownload = NetworkStatus.canDownload();
            if (this.activity.audioService != null) {
                // If the activity's playlist is not the one the service holds, playlistContained
                // is false. That alone keeps every track out of the live-status branch below.
                boolean playlistContained = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                AudioItem currentTrack = playlistContained ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops the walk between items.
                for (int i = 0; i < this.activity.playlist.size() && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String trackId = item.getId();
                        boolean isCurrentTrack = AudioItem.isSame(item, currentTrack);
                        if (this.activity.audioCacheService.contains(trackId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(trackId);
                            // A cached track loses its completed flag when external storage is not
                            // mounted or the activity no longer reports it as cached.
                            if (cacheItem.isCached() && (!available || !Audio103310.isCached(this.activity, trackId))) {
                                this.activity.audioCacheService.setCompleted(trackId, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued item starts downloading only when NetworkStatus allows it,
                            // the item is cacheable and it is not a live stream.
                            if (canDownload && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistContained || !isCurrentTrack)) {
                                this.activity.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Only the current track of the service's playlist gets a live status:
                        // STREAMING or PLAYING while the service plays, PAUSED while paused. In
                        // any other state its status is left unchanged.
                        if (!playlistContained || !isCurrentTrack) {
                        } else if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service only the cached-file check runs; no downloads start and
                // no statuses change.
                changed = false;
                for (int i = 0; i < this.activity.playlist.size() && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String trackId = item.getId();
                        if (this.activity.audioCacheService.contains(trackId) && this.activity.audioCacheService.getItem(trackId).isCached() && (!available || !Audio103310.isCached(this.activity, trackId))) {
                            this.activity.audioCacheService.setCompleted(trackId, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

     protected final void onCancelled() {
    }

     protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // A cancelled task or an unchanged result leaves the list as it is.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
