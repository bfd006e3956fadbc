package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheTask extends AsyncTask {
    AudioPlayerActivity activity;

     protected final Object doInBackground(Object[] objectArr) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean available = NetworkStatus.isAvailable();
            boolean canDownload = NetworkStatus.canDownload();
            if (this.activity.audioService != null) {
                boolean playlistContained = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                AudioItem currentTrack = playlistContained ? this.activity.audioService.getCurrentItem() : AudioItem.createEmpty();
                changed = false;
                for (int i = 0; i < this.activity.playlist.size() && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.get(i);
                    if (item != null) {
                        String trackId = item.getId();
                        boolean isCurrentTrack = item.isSameTrack(currentTrack);
                        if (this.activity.audioCacheService.contains(trackId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.get(trackId);
                            if (cacheItem.isCached() && (!available || !this.activity.isTrackProtected(trackId))) {
                                this.activity.audioCacheService.setCached(trackId, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            if (canDownload && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getLocation().isLocal()) {
                                    this.activity.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistContained || !isCurrentTrack)) {
                                this.activity.audioCacheService.setState(trackId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        if (!playlistContained || !isCurrentTrack) {
                        } else if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setState(trackId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.audioCacheService.setState(trackId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setState(trackId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                changed = false;
                for (int i = 0; i < this.activity.playlist.size() && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.get(i);
                    if (item != null) {
                        String trackId = item.getId();
                        if (this.activity.audioCacheService.contains(trackId) && this.activity.audioCacheService.get(trackId).isCached() && (!available || !this.activity.isTrackProtected(trackId))) {
                            this.activity.audioCacheService.setCached(trackId, false);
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
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
