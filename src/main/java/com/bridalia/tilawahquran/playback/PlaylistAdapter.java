package com.bridalia.tilawahquran.playback;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list, made from the screen's row layout:
 * the title (bold for the now-playing track) and the description of each track.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /** Shows the tracks of another playlist (or the same one with changed indicators). */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist == null) ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return (playlist == null) ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = inflater.inflate(rowLayoutId, parent, false);

        AudioItem item = getItem(position);
        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);

        titleView.setText(item.getTitle());
        titleView.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        descriptionView.setText(item.getDescription());
        return row;
    }
}
