/*
 * Shows a song list from a source passed in the arguments, with a "play all" header row.
 * getSongsData chooses the path from the KEY_URL value. An http or https address is fetched on the
 * thread pool, parsed into a YueTingItemV2, and its mItemList reaches the UI through mHandler. Any
 * other value is treated as a file name asked of the selected DeviceAgent, and its reply is used
 * only when the reply's "filename" matches. The reply can come through the callback or through
 * receiveData. Every path ends in updateUI. A tap either replaces the device queue with the whole
 * list or adds a single song.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import java.util.ArrayList;

import ly.count.android.api.Countly;

import org.json.JSONException;
import org.json.JSONObject;

public class SongListFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	public static final String TAG = SongListFragment.class.getName();
	///fragment传递数据标识
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	
	private ListView mListView;
	/**
	 * Replaced in onCreate by the argument value; getSongsData calls startsWith on it, so that
	 * argument must be supplied.
	 */
	private  String mUrl = "";	
	private View mListProgressBar;
	
	/**
	 * Current list. Header row 0 means "play all", and list row n maps to index n-1 here.
	 */
	private ArrayList<YueTingItemV2> mList;
	
	private View mNoFeedView;
	
	private String mTitle = "";

	/**
	 * Callback given to DeviceAgent.getData on the file-name path.
	 */
	private DeviceAgent.DataCallBack mCallBack;
	
	private static final int MSG_REFLASH_VIEW = 0;
	/**
	 * Bound to the Looper of the thread that creates the fragment; updateUI changes views, so that
	 * must be the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFLASH_VIEW:
				
				// obj is the whole parsed response; only its mItemList is shown. Without one the
				// request failed, and the empty view shows.
				updateUI(msg.obj != null ? ((YueTingItemV2)msg.obj).mItemList : null);
				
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
		
		mUrl = getArguments().getString(KEY_URL);
		mTitle = getArguments().getString(KEY_TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.songlist_fragment, container,false);
		initUI(view);
		return view;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts only once the views exist, because every path ends in updateUI, which
		// uses them.
		getSongsData();
	}


	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		
		// The activity title is set again on each start.
		getActivity().setTitle(mTitle);
	}


	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	private void initUI(View view) {
		mListView = (ListView)view.findViewById(R.id.listView);
		mListProgressBar = view.findViewById(R.id.listProgressBar);
		mNoFeedView = view.findViewById(R.id.noFeedView);
		mListView.setOnItemClickListener(this);
		
		View headView = LayoutInflater.from(view.getContext()).inflate(R.layout.all_song_item, null, false);
		// The header takes list position 0 and is added before any adapter is set, which older
		// ListView versions require.
		mListView.addHeaderView(headView);
	}
	
	private void getSongsData() {
		if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
			
			ThreadPoolWrap.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						// Even the HTTP path needs a selected device agent; without one nothing
						// loads and the progress bar stays visible.
						DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
						if (agent != null) {
							HttpClient httpClient = new HttpClient();
							String response = httpClient.doGet(mUrl, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
							// An empty response or an exception sends the message without a
							// result, so the progress bar goes and the empty view appears.
							if (!TextUtils.isEmpty(response)) {
								Message msg = mHandler.obtainMessage(MSG_REFLASH_VIEW);
								msg.obj = new YueTingItemV2(new JSONObject(response));
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(MSG_REFLASH_VIEW);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_REFLASH_VIEW);
					}
				}
			});
			
		}else {
			mCallBack = new DeviceAgent.DataCallBack() {
				
				@Override
				public void onCallBack(JSONObject jObject) {
					try {
						String filename = jObject.getString("filename");
						// Replies are matched by "filename", so data for other requests that
						// reaches this callback is ignored.
						if (mUrl.equals(filename)) {
							final ArrayList<YueTingItemV2> list = YueTingItemV2.constructItems(jObject.getJSONObject("content"));
							// Posting through mHandler runs updateUI on the handler's thread,
							// whatever thread delivered the callback.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									updateUI(list);
								}
							});
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
			if (agent != null) {
				agent.getData(mUrl, mCallBack);
				
			}
		}

	}
	
	private void updateUI(ArrayList<YueTingItemV2> list) {
		mList = list;
		// The progress bar is hidden for any result; a null or empty list shows noFeedView
		// instead.
		mListProgressBar.setVisibility(View.GONE);
		if (mList != null && mList.size() > 0) {
			
			// A new adapter wraps the same list object each time data arrives.
			SongListAdapter adapter = new SongListAdapter(list);
			mListView.setAdapter(adapter);
			mNoFeedView.setVisibility(View.GONE);
		}else {
			mNoFeedView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies the same filename filter as mCallBack but calls updateUI directly, so it must be
	 * called on the UI thread.
	 */
	public void receiveData(JSONObject jObject) {
		try {
			String filename = jObject.getString("filename");
			if (mUrl.equals(filename)) {
				ArrayList<YueTingItemV2> list = YueTingItemV2.constructItems(jObject.getJSONObject("content"));
				updateUI(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if (agent != null) {
			// position counts the header. Tapping it replaces the queue with mList starting at
			// index 0; tapping row 3 adds only mList.get(2).
			if (position == 0) {///点击第一条播放全选
				agent.replaceQueue(mList, 0);
			}else {
				ArrayList<YueTingItemV2> songList = new ArrayList<YueTingItemV2>();
				YueTingItemV2 item = mList.get(position-1);
				songList.add(item);
				agent.addQueueToPlay(songList);
			}
		}
	}
	
	
	private class SongListAdapter extends BaseAdapter {
		private ArrayList<YueTingItemV2> mList;

		public SongListAdapter(ArrayList<YueTingItemV2> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.song_item, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.titleView);
				holder.subTitleText = (TextView) convertView.findViewById(R.id.subTitleView);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			YueTingItemV2 item = mList.get(position);
			String title = item.mName;
			String subTitle = item.mArtistName;
			String url = item.mCoverUrl;
			holder.titleText.setText(title);
			holder.subTitleText.setText(subTitle);
			// Glide loads only when a cover URL exists, showing cover_default until the image
			// arrives.
			if(!TextUtils.isEmpty(url)){
				Glide
						.with(getActivity())
						.load(url)
						.centerCrop()
						.placeholder(R.drawable.cover_default)
						.crossFade()
						.into(holder.imageView);
			} else {
				// a recycled row shows no earlier cover
				Glide.clear(holder.imageView);
				holder.imageView.setImageResource(R.drawable.cover_default);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		private TextView titleText;
		private TextView subTitleText;
		private ImageView imageView;
	}

}
