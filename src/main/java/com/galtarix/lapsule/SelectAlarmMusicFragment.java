/*
 * The alarm editor's music choice: it lists the music services and opens the chosen one in
 * ChannelFragmentV2 in its picker mode, handing on the same list (argument "data", element 0 the
 * alarm's program object) as "list". ChannelFragmentV2 writes the choice into that object and
 * returns to the editor.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingServiceItem;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectAlarmMusicFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Runs in step with the adapter's rows: row n names mServices entry n.
	 */
	private final ArrayList<YueTingServiceItem> mServices = new ArrayList<YueTingServiceItem>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_alarm_music, container, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TimerPlayActivity) getActivity()).setTitleText(getString(R.string.choose_music));
		// A list already held by the application is reused; otherwise it is fetched once and
		// stored there.
		ArrayList<YueTingServiceItem> services = LapsuleApplication.getInstance().getServiceItems();
		if (services != null) {
			showServices(services);
			return;
		}
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					// The service list is fetched on a pool thread with the app's read and connect
					// timeouts.
					String response = new HttpClient().doGet(LapsuleAPIAgent.getServicesUrl(), null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT,
							false, null, null);
					final ArrayList<YueTingServiceItem> list = YueTingServiceItem.constructServices(response);
					// A null result is stored too, so the next visit fetches again.
					LapsuleApplication.getInstance().setServiceItems(list);
					// The list is shown only if the fragment is still attached and parsing gave a
					// list.
					if (getActivity() != null && list != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showServices(list);
							}
						});
					}
				} catch (Exception e) {
					// Any failure leaves the list empty with no message.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Both lists are replaced together so that row positions keep matching services.
	 */
	private void showServices(ArrayList<YueTingServiceItem> services) {
		mServices.clear();
		mServices.addAll(services);
		mAdapter.clear();
		for (YueTingServiceItem service : services) {
			mAdapter.add(service.mName);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		YueTingServiceItem service = mServices.get(position);
		ChannelFragmentV2 fragment = new ChannelFragmentV2();
		Bundle bundle = new Bundle();
		// The channel list URL is built from the chosen service's id.
		bundle.putString(ChannelFragmentV2.KEY_DATA_URL, LapsuleAPIAgent.getChannelUrl(service.mId));
		bundle.putString(ChannelFragmentV2.KEY_SERVICE_ID, service.mId);
		bundle.putString(ChannelFragmentV2.KEY_SERVICE_NAME, service.mName);
		// The service name doubles as the channel name at the top level.
		bundle.putString(ChannelFragmentV2.KEY_CHANNEL_NAME, service.mName);
		bundle.putSerializable(ChannelFragmentV2.KEY_LIST, (Serializable) getArguments().getSerializable("data"));
		// Marks the picker as not opened from the favourites.
		bundle.putBoolean(ChannelFragmentV2.KEY_IS_FROM_FAV, false);
		fragment.setArguments(bundle);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The back-stack entry lets the user return to this service list.
		ft.replace(R.id.setting_frame, fragment);
		ft.addToBackStack(null);
		// Allowing state loss keeps a tap after the state is saved from throwing.
		ft.commitAllowingStateLoss();
	}
}
