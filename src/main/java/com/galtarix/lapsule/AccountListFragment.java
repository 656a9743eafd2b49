/*
 * Lists the music services that need authorization and lets the user authorize, or re-authorize,
 * each one on a device. The device agent comes from the "agent" argument, and onCreate asks it to
 * refresh its user infos. updateAccounts fills mServiceItems, which both the adapter and the click
 * handler index by list position. Clicking an unauthorized service opens AuthFragment with that
 * service's auth URL, id and name. Clicking an authorized service first asks for confirmation and
 * clears the stored authorization, then opens AuthFragment the same way. The host must be a
 * DeviceDetailActivity with a setting_frame container.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.data.YueTingServiceItem;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class AccountListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = AccountListFragment.class.getName();
	public static final String KEY_AGENT = "agent";

	private DeviceAgent mDeviceAgent;
	/**
	 * The filtered services, in the same order as the rows in the list. They are rebuilt on every
	 * updateAccounts call.
	 */
	private ArrayList<YueTingServiceItem> mServiceItems = new ArrayList<YueTingServiceItem>();
	private ListView mListView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null. The argument is a serialized ArrayList of agents, of
		// which only the first is used. When present, the list must hold at least one agent for
		// get(0).
		ArrayList<DeviceAgent> agents = (ArrayList<DeviceAgent>) getArguments()
				.getSerializable(KEY_AGENT);
		if (agents != null) {
			mDeviceAgent = agents.get(0);
		}
		if(mDeviceAgent != null)
			mDeviceAgent.getUserInfos();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accounts, container,
				false);
		mListView = (ListView) view;
		mListView.setOnItemClickListener(this);
		// Called only after mListView is assigned, because updateAccounts sets the adapter on it.
		updateAccounts();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		DeviceDetailActivity activity = (DeviceDetailActivity) getActivity();
		activity.setTitleText(getResources().getStringArray(
				R.array.setting_items_function)[1]);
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

	public void updateAccounts() {
		// Clearing first keeps repeated calls from duplicating rows. If the application has no
		// items, the method returns with the list empty and the old adapter left in place.
		mServiceItems.clear();
		ArrayList<YueTingServiceItem> items = LapsuleApplication.getInstance()
				.getServiceItems();
		if (items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			// Only services whose isNeedAuth is true are shown. For example, three services with
			// one needing auth give a one-row list.
			if (items.get(i).isNeedAuth()) {
				mServiceItems.add(items.get(i));
			}
		}
		mListView.setAdapter(new AccountAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long id) {
		String serviceid = mServiceItems.get(position).mId;
		if (mDeviceAgent != null) {
			// A service counts as authorized only if mUserInfos holds its id with a non-empty
			// userId. A missing entry, or an entry with an empty userId, goes straight to
			// AuthFragment.
			if (!mDeviceAgent.mUserInfos.containsKey(serviceid) || TextUtils.isEmpty(mDeviceAgent.mUserInfos.get(serviceid).userId)) {

				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				AuthFragment fragment = new AuthFragment();
				Bundle bundle = new Bundle();
				bundle.putString(AuthFragment.KEY_URL,
						LapsuleAPIAgent.getAuthUrl(mServiceItems.get(position).mId));
				bundle.putString(AuthFragment.KEY_SERVICE_ID, mServiceItems.get(position).mId);
				bundle.putString(AuthFragment.KEY_SERVICE_NAME, mServiceItems.get(position).mName);
				fragment.setArguments(bundle);
				ft.replace(R.id.setting_frame, fragment);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();

			} else {
				new AlertDialog.Builder(getActivity())
				.setMessage(R.string.re_auth)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// 重置现有授权
						mDeviceAgent.setUserInfo(mServiceItems.get(position).mId, mServiceItems.get(position).mName, "", "", "", "", "");
						mDeviceAgent.getUserInfos();

						Toast.makeText(getActivity(), R.string.logout_ok, Toast.LENGTH_SHORT).show();
						// 调起再授权任务
						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager().beginTransaction();
						AuthFragment fragment = new AuthFragment();
						Bundle bundle = new Bundle();
						bundle.putString(AuthFragment.KEY_URL,
								LapsuleAPIAgent.getAuthUrl(mServiceItems.get(position).mId));
						bundle.putString(AuthFragment.KEY_SERVICE_ID, mServiceItems.get(position).mId);
						bundle.putString(AuthFragment.KEY_SERVICE_NAME, mServiceItems.get(position).mName);
						fragment.setArguments(bundle);
						ft.replace(R.id.setting_frame, fragment);
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

					// Cancel only closes the dialog and leaves the authorization as it is.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).create().show();
			}
		}

	}

	/**
	 * Caches the row's TextView so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		private TextView nameText;

	}

	private class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mServiceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mServiceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; items have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.setting_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String serviceid = mServiceItems.get(position).mId;
			// Uses the same authorized test as onItemClick. An authorized row reads "name:
			// userName", for example "Radio:    Ann"; any other row shows only the service name.
			if (mDeviceAgent != null && mDeviceAgent.mUserInfos.containsKey(serviceid) && !TextUtils.isEmpty(mDeviceAgent.mUserInfos.get(serviceid).userId)) {
				holder.nameText.setText(mServiceItems.get(position).mName + ":    " + mDeviceAgent.mUserInfos.get(serviceid).userName);
			}else{
				holder.nameText.setText(mServiceItems.get(position).mName);
			}

			return convertView;
		}

	}

}
