/*
 * The transfer tab of the music transfer screen: the songs sent to the speaker's SD card in this
 * run (HttpUtils.sendMusicToWifiAudio), each with the speaker's answer, newest first.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.server.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicDownloadingListFragment extends Fragment {

	/**
	 * Each element is {song name, speaker's answer}, copied again from HttpUtils on every refresh.
	 */
	private final List<String[]> mTransfers = new ArrayList<String[]>();
	private TransferAdapter mAdapter;
	private View mNoTransferView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tran_history, container, false);
		mNoTransferView = view.findViewById(R.id.noFeedView);
		mAdapter = new TransferAdapter();
		((ListView) view.findViewById(R.id.listView)).setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so that transfers made while the tab was away appear.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not call onResume, so a tab switch refreshes here
		// instead.
		if (!hidden) {
			refresh();
		}
	}

	private void refresh() {
		mTransfers.clear();
		mTransfers.addAll(HttpUtils.getTransfers());
		// Reversed so the newest transfer is first.
		Collections.reverse(mTransfers);
		// The placeholder shows only when the list is empty and hides as soon as one transfer
		// exists.
		mNoTransferView.setVisibility(mTransfers.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private class TransferAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTransfers.size();
		}

		@Override
		public Object getItem(int position) {
			return mTransfers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: only a new row is inflated, and both texts are set again for
				// every position.
				convertView = View.inflate(getActivity(), R.layout.musictran_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.songNameView)).setText(mTransfers.get(position)[0]);
			((TextView) convertView.findViewById(R.id.download_status)).setText(mTransfers.get(position)[1]);
			return convertView;
		}
	}
}
