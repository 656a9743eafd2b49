/*
 * Lists the online music services and opens the channel list of the one the user taps. Each
 * onResume starts a background HTTP fetch of the service list. A successful, non-empty response is
 * parsed and stored on the application, then handed to the main-thread handler. The handler
 * replaces mNetServiceList and refreshes the adapter, which reads that same list directly. A tap
 * builds a ChannelFragmentV2 for the chosen service and pushes it onto the back stack in
 * channelFrame.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingServiceItem;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import java.util.ArrayList;

public class NetMusicFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	public static final String TAG = NetMusicFragment.class.getName();
	private ListView mListView;
	private View mNoFeedView;
	private View mListProgressBar;
	private ChannelListAdapter mAdapter; 
	/**
	 * Shared by the handler and the adapter. It is only changed in handleMessage, on the thread
	 * that created mHandler, so the adapter never reads it while the worker thread is writing.
	 */
	private ArrayList<YueTingServiceItem> mNetServiceList = new ArrayList<YueTingServiceItem>();		
	 	
		
	private static final int MSG_REFLASH_VIEW = 0;
	/**
	 * Carries parsed results from the worker thread back to the thread that created it, where
	 * views may be touched.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_REFLASH_VIEW:
					// A message with no list is ignored, so the list and the progress bar stay as
					// they were.
					if(msg.obj != null){
						mNetServiceList.clear();
						mNetServiceList.addAll((ArrayList<YueTingServiceItem>)msg.obj);
						updateListView();
					}
					break;
            default:
            	break;
			}
		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_net_music, container, false);
		initUI(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again on every resume, not only once, so returning to this screen
		// always shows fresh services.
		getServiceData();
	}
	
	private void initUI(View view){
		mListView = (ListView)view.findViewById(R.id.listView);
		mNoFeedView = view.findViewById(R.id.noFeedView);
		mListProgressBar = view.findViewById(R.id.listProgressBar);
		mAdapter = new ChannelListAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	private void getServiceData(){
		// The progress bar stays visible until updateListView hides it. That happens only after a
		// successful fetch.
		mListProgressBar.setVisibility(View.VISIBLE);
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try{
					HttpClient httpClient = new HttpClient();
					String response = httpClient.doGet(LapsuleAPIAgent.getServicesUrl(), null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
					// On an empty response no message is sent, so the old list and the visible
					// progress bar remain.
					if(!TextUtils.isEmpty(response)){
						Message msg = mHandler.obtainMessage(MSG_REFLASH_VIEW);
						ArrayList<YueTingServiceItem> list = YueTingServiceItem.constructServices(response);
						// The parsed list is also stored application-wide, so other screens can
						// read it without fetching again.
						LapsuleApplication.getInstance().setServiceItems(list);
						msg.obj = list;
						mHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The empty-state view shows exactly when the new list has no entries, for example after the
	 * server returns zero services.
	 */
	public void updateListView(){
		mListProgressBar.setVisibility(View.GONE);
		if(mNetServiceList.size() > 0){
			mNoFeedView.setVisibility(View.GONE);
		}else{
			mNoFeedView.setVisibility(View.VISIBLE);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Has no copy of its own. Count and items come straight from mNetServiceList, so
	 * notifyDataSetChanged is enough after the list changes.
	 */
	private class ChannelListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mNetServiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNetServiceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row inflates channel_item and caches its views in a
			// ViewHolder tag, and a reused row reads that tag back.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.channel_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.coverImageView);
				holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText(mNetServiceList.get(position).mName);
			
			// The service's mId string picks the icon, from "0" to "6". Any other id leaves the
			// image view unchanged.
			if( mNetServiceList.get(position).mId .equals("0"))
			{
				holder.imageView.setImageResource(R.drawable.douban);
				
			}else if(mNetServiceList.get(position).mId .equals("1")){
				holder.imageView.setImageResource(R.drawable.lava);
				
			}else if(mNetServiceList.get(position).mId .equals("2")){
				holder.imageView.setImageResource(R.drawable.netease);
				
			}else if(mNetServiceList.get(position).mId .equals("3")){
				holder.imageView.setImageResource(R.drawable.ttfm);
				
			}else if(mNetServiceList.get(position).mId .equals("4")){
				holder.imageView.setImageResource(R.drawable.migu);
				
			}else if(mNetServiceList.get(position).mId .equals("5")){
				// no icon for this service
				
			}else if(mNetServiceList.get(position).mId .equals("6")){
				holder.imageView.setImageResource(R.drawable.tt);
				
			}
			return convertView;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// Guards against a click arriving while the list is empty.
		if(mNetServiceList.size() > 0){
			ChannelFragmentV2 fragment = new ChannelFragmentV2();
			Bundle bundle = new Bundle();
			// The channel URL comes from the service id. Both service name and channel name are
			// set to the service's name, and the key strings, including "servciename", are passed
			// exactly as spelled here.
			bundle.putString(ChannelFragmentV2.KEY_DATA_URL, LapsuleAPIAgent.getChannelUrl(mNetServiceList.get(position).mId));
			bundle.putString(ChannelFragmentV2.KEY_SERVICE_ID, mNetServiceList.get(position).mId);
			bundle.putString(ChannelFragmentV2.KEY_SERVICE_NAME, mNetServiceList.get(position).mName);
			bundle.putString(ChannelFragmentV2.KEY_CHANNEL_NAME, mNetServiceList.get(position).mName);
			bundle.putSerializable(ChannelFragmentV2.KEY_LIST,  null);
			bundle.putBoolean(ChannelFragmentV2.KEY_IS_FROM_FAV, false);
			fragment.setArguments(bundle);
			
			// replace with addToBackStack means Back pops the channel list and shows this fragment
			// again.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.channelFrame, fragment);
			ft.addToBackStack(null);
			// Allows the commit even after the activity has saved its state, accepting that this
			// transaction may be lost if the state is restored.
			ft.commitAllowingStateLoss();
			
		}
	}
	
	static class ViewHolder {
		private ImageView imageView;
		private TextView nameText;
	}
}
