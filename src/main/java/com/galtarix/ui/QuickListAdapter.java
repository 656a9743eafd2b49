/*
 * Always shows three rows, one per quick-list slot. Each call reads the selected speaker's default
 * channel list afresh instead of keeping a copy, so the rows follow whichever speaker is selected
 * when the list redraws.
 */
package com.galtarix.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtarix.lapsule.LapsuleApplication;
import com.galtarix.lapsule.R;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingFavItem;

/** The three quick-list slots of the selected speaker, each with what it holds now. */
public class QuickListAdapter extends BaseAdapter {

	public static final int SLOT_COUNT = 3;
	private static final int[] SLOT_NAMES = {R.string.btn1, R.string.btn2, R.string.btn3};

	@Override
	public int getCount() {
		return SLOT_COUNT;
	}

	@Override
	public Object getItem(int position) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		// Gives null when no speaker is selected or the list is too short for this slot; a list of
		// two entries leaves the third slot empty.
		if (agent == null || agent.mDefaultChannelList == null || agent.mDefaultChannelList.size() <= position) {
			return null;
		}
		return agent.mDefaultChannelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.dialog_quicklist_item, null);
		}
		YueTingFavItem item = (YueTingFavItem) getItem(position);
		String name = parent.getContext().getString(SLOT_NAMES[position]);
		// The row reads as the slot name, two spaces, then the channel title, or the no_quicklist
		// text when the slot is empty or has no entity.
		String title = item == null || item.getEntity() == null ? parent.getContext().getString(R.string.no_quicklist)
				: item.mTitle;
		((TextView) convertView.findViewById(R.id.titleView)).setText(name + "  " + title);
		return convertView;
	}
}
