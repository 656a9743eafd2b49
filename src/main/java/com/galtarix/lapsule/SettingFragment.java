/*
 * Settings screen shown as a one-group ExpandableListView whose children come from
 * R.array.setting_items_about. onCreateView builds the adapter and expands the group, so its blank
 * header never has to be tapped. onChildClick acts on the child index. Child 0 toggles the
 * "isdebug" flag in the "prefs" file and switches LapsuleAPIAgent.API_DOMAIN between a staging and
 * a production host, and getChildView reads the same flag to label that row. Children 1 and 3
 * replace this fragment in R.id.setting_frame and go onto the back stack. Child 2 starts
 * UserConversationActivity.
 */
package com.galtarix.lapsule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;

import ly.count.android.api.Countly;

/**
 * 设置 Fragment
 */
public class SettingFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	
	/**
	 * Class name, used as the tag when SettingActivity adds this fragment.
	 */
	public static final String TAG = SettingFragment.class.getName();
	
	private ListAdapter mAdapter;
	
	/**
	 * Child labels. They are loaded in onCreateView, so the adapter must not be used before then.
	 */
	private String[] mItemsAbout;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化数据
		mItemsAbout = getResources().getStringArray(R.array.setting_items_about);

		// 初始化列表
		ExpandableListView listView = (ExpandableListView) inflater.inflate(R.layout.fragment_setting, container, false);
		mAdapter = new ListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener(this);
		// With no indicator and empty group views, the list looks like a flat list.
		listView.setGroupIndicator(null);
		// getGroupCount always returns 1, so only group 0 is expanded.
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
			listView.expandGroup(i);
		return listView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the host is SettingActivity. The title is reset on every resume,
		// including a return from a fragment on the back stack.
		SettingActivity activity = (SettingActivity)getActivity();
		if (activity != null) {
			activity.setTitleText(getResources().getString(R.string.setting));
			// Clears the text and the listener, so the right button does nothing while this list
			// shows.
			activity.setRightBtnText("");
			activity.setRightClickListener(null);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// A transaction is begun for every click but is committed only by the cases that replace
		// the fragment.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// 跳转到相应 Fragment
		switch (groupPosition) {
		case 0: // 关于列表
			switch (childPosition) {
			case 0:
				if (getActivity() != null) {
					SharedPreferences settings = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
					// The default is true, so with no stored value the first tap stores false,
					// reads false back and selects the production domain.
					boolean isdebug = settings.getBoolean("isdebug", true);
					// 设置 Pereference 配置
					settings.edit().putBoolean("isdebug", !isdebug).commit();
					
					// API_DOMAIN is a static field, so every later reader in the process gets the
					// newly chosen host.
					if (settings.getBoolean("isdebug", true)) {
						LapsuleAPIAgent.API_DOMAIN = AppConstants.API_DOMAIN_STAGING;
					}else {
						LapsuleAPIAgent.API_DOMAIN = AppConstants.API_DOMAIN_MAIN;
					}
					if (mAdapter != null) {
						// Redraws the list so row 0's detail text shows the new domain label.
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1: // 常见问题
				WebViewFragment helpFragment = new WebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.speaker-vendor.example/faq");
				helpFragment.setArguments(bundle);
				ft.replace(R.id.setting_frame, helpFragment);
				// Being on the back stack lets Back return to this list.
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				break;
			case 2: // 跳转到服务鬼页面
				Intent supportIntent = new Intent(getActivity(), UserConversationActivity.class);
				getActivity().startActivity(supportIntent);
				break;
			case 3: // 关于
				ft.replace(R.id.setting_frame, new AboutFragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false reports every click as not consumed.
		return false;
	}

	/**
	 * Setting 适配器
	 */
	private class ListAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			switch (groupPosition) {
			case 0:
				// Only group 0 has children; any other group gets null.
				return mItemsAbout[childPosition];
			default:
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.setting_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.textView);
				holder.detailTextView = (TextView) convertView.findViewById(R.id.detailTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cleared first because a recycled row view could carry row 0's domain label into
			// another row.
			holder.detailTextView.setText("");
			holder.nameText.setText(mItemsAbout[childPosition]);
			holder.nameText.setTextColor(Color.BLACK);
			if (groupPosition == 0 && childPosition == 0) {
				// Uses the same default of true as onChildClick, so the label and the toggle agree
				// when nothing is stored.
				boolean isdebug = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("isdebug", true);
				if (isdebug) {
					holder.detailTextView.setText(getResources().getString(R.string.domain_debug));
				}else {
					holder.detailTextView.setText(getResources().getString(R.string.domain_main));
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			switch (groupPosition) {
			case 0:
				return mItemsAbout.length;
			default:
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows are empty Views, so the single group has no visible header.
			return convertView = convertView == null ? new View(getActivity()) : convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	static class ViewHolder {
		private TextView detailTextView;
		private TextView nameText;
	}

}
