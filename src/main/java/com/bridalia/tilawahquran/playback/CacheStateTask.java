package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
    Audio103306 activity;

    @Override
    protected final Object doInBackground(Object object[]) {
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean wifi = NetworkStatus.isWifiConnected();
            boolean canCache = NetworkStatus.isAutoCacheEnabled();

            if (activity.audioService != null) {
                boolean isListPlaying = activity.playlist.isSameList(activity.audioService.getPlaylist());
                AudioItem currentTrack = isListPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track == null) {
                        continue;
                    }

                    String id = track.getId();
                    boolean isCurrentItem = track.isSame(currentTrack);

                    if (activity.cacheService.contains(id)) {
                        CacheItem info = activity.cacheService.getItem(id);
                        if (info.isAvailable()) {
                            boolean useWifi = wifi && Audio103306.access$3400(activity, id);
                            if (!useWifi) {
                                activity.cacheService.setAvailable(id, false);
                                changed = true;
                            }
                        }

                        CacheState state = info.getState();
                        if (canCache && state == CacheState.QUEUED) {
                            if (track.isDownloadable() && !track.getLocalCopy().isComplete()) {
                                activity.cacheService.enqueue(track.getId(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!isListPlaying || !isCurrentItem)) {
                            activity.cacheService.setState(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    if (!isListPlaying || !isCurrentItem)
                        continue;

                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setState(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.cacheService.setState(id, CacheState.PLAYING);
                            changed = true;
                        }
                        continue;
                    }

                    if (activity.audioService.isPaused()) {
                        activity.cacheService.setState(id, CacheState.PAUSED);
                        changed = true;
                    }
                }

            } else {
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track == null) {
                        continue;
                    }

                    String id = track.getId();
                    if (activity.cacheService.contains(id)) {
                        CacheItem info = activity.cacheService.getItem(id);
                        if (info.isAvailable()) {
                            boolean useWifi = wifi && Audio103306.access$3400(activity, id);
                            if (!useWifi) {
                                activity.cacheService.setAvailable(id, false);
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
        boolean changed = ((Boolean) object).booleanValue();
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
