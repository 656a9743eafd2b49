/*
 * Turns a list of songs into song_item rows showing each song's name and artist, with the row's
 * position as its id. Only the song list and the context take part in building rows; the second
 * constructor just forwards to the first.
 */
package com.galtarix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtarix.lapsule.R;
import com.galtarix.lapsule.data.YueTingItemV2;

import java.util.ArrayList;
import java.util.Map;

/** Rows of songs (name and artist) for the local, SD card and transfer lists. */
public class MusicResourceListAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * This is the caller's list itself, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<YueTingItemV2> mSongs;

	public MusicResourceListAdapter(ArrayList<YueTingItemV2> songs, ArrayList<Map<String, Long>> ids, Context context) {
		mContext = context;
		mSongs = songs;
	}

	public MusicResourceListAdapter(Context context, ArrayList<YueTingItemV2> songs, ArrayList<Map<String, Long>> ids,
			LocalMusicUtils utils) {
		this(songs, ids, context);
	}

	@Override
	public int getCount() {
		return mSongs.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and both text views are set on every call, so no text from the
		// previous song stays behind.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.song_item, null);
		}
		YueTingItemV2 song = mSongs.get(position);
		((TextView) convertView.findViewById(R.id.titleView)).setText(song.mName);
		((TextView) convertView.findViewById(R.id.subTitleView)).setText(song.mArtistName);
		return convertView;
	}
}
