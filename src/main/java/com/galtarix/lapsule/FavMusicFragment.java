/*
 * Lists the favorites held by the selected device agent and lets the user play, open or remove
 * them. onViewCreated first shows whatever list the agent already holds and then asks it to fetch
 * favorites again; updateList rebuilds the adapter from agent.mFavList each time it is called.
 * Each row keeps its YueTingFavItem in a ViewHolder tag, and onItemClick reads it to decide by
 * mType whether to play a program, queue one on-demand item or open a channel page. A long press
 * offers one context entry that removes the favorite at that row.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingFavItem;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingProgramItem;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class FavMusicFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = FavMusicFragment.class.getName();

	private ListView mListView;
	private View mNoFeedView;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favmusic, container, false);
		initUI(view);
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		updateList();
		
		// The agent is null when no device is selected. Then only updateList's empty view is shown
		// and no fetch is made.
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if (agent != null) {
			agent.getFav();
		}
	}
	
	public void onStart() {
	    super.onStart();
	    // Countly's session calls follow the fragment's visible lifetime: onStart here and onStop
	    // below.
	    Countly.sharedInstance().onStart();
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    Countly.sharedInstance().onStop();
	  }
	  
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The single entry has id 0, and onContextItemSelected does not check the id, so choosing
		// it removes the row.
		menu.add(0, 0, 0, R.string.remove_item);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if (agent != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo menuInfo 
            = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The menu position is the row index, which equals the index in agent.mFavList because
			// the adapter maps rows one to one onto that list and no header rows are added.
			agent.removeFav(menuInfo.position);
			updateList();
		}
		
		return super.onContextItemSelected(item);
	}

	private void initUI(View view) {
		mListView = (ListView) view.findViewById(R.id.listView);
		mNoFeedView = view.findViewById(R.id.noFeedView);
		mListView.setOnItemClickListener(this);
		
		registerForContextMenu(mListView);
	}
	
	public void updateList() {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		// A null agent, a null list and an empty list all end with the no-favorites view shown.
		// Each call builds a new adapter that wraps the agent's list itself, not a copy.
		if (agent != null && agent.mFavList != null) {
			FavListAdapter listAdapter = new FavListAdapter(agent.mFavList);
        	mListView.setAdapter(listAdapter);
        	if (agent.mFavList.size() > 0) {
        		mNoFeedView.setVisibility(View.GONE);
        	} else {
        		mNoFeedView.setVisibility(View.VISIBLE);
        	}
        } else {
        	mNoFeedView.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if (agent == null) {
			return;
		}
		
		// The item comes from the row's tag, not the position, so it is the item last bound into
		// that row by getView. Rows without a holder or item are ignored.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null || holder.mFavItem == null) {
			return;
		}
		
		YueTingFavItem favItem = holder.mFavItem;
		
		// mType 0 is a program and 1 an on-demand item, while 2 and 3 share the channel page; any
		// other value does nothing.
		switch (favItem.mType) {
		// program
		case YueTingFavItem.FAV_TYPE_RADIO: {
			YueTingProgramItem programItem = (YueTingProgramItem)favItem.getEntity();
			if (programItem != null) {
				// Starts the program on the device, then asks the host activity, cast here to
				// ContentActivity, to reset its song info view.
				agent.setProgram(programItem.mUrl, programItem.mServiceId,
						programItem.mServiceName, programItem.mName);
			}
			
			// switchTo nowplaying page
			ContentActivity contentActivity = (ContentActivity)getActivity();
			if (contentActivity != null) {
				contentActivity.resetSongInfoView();
			}
			break;
		}
		
		// ondemand
		case YueTingFavItem.FAV_TYPE_SONG: {		
			// The single item is wrapped in a one-element list because addQueueToPlay takes a
			// list.
			ArrayList<YueTingItemV2> list = new ArrayList<YueTingItemV2>();
			YueTingItemV2 item = (YueTingItemV2)favItem.getEntity();
			list.add(item);
			agent.addQueueToPlay(list);
			
			// switchTo nowplaying page
			ContentActivity contentActivity = (ContentActivity)getActivity();
			if (contentActivity != null) {
				contentActivity.resetSongInfoView();
			}
			break;
		}
			
		// open the channel page for this item
		case YueTingFavItem.FAV_TYPE_PLAY_LIST:
		case YueTingFavItem.FAV_TYPE_SONG_LIST: {		
			YueTingProgramItem programItem = (YueTingProgramItem)favItem.getEntity();
			if (programItem != null) {
				ChannelFragmentV2 channelFragment = new ChannelFragmentV2();
				Bundle bundle = new Bundle();
				// The list entry is stored as null and KEY_IS_FROM_FAV as true.
				bundle.putString(ChannelFragmentV2.KEY_DATA_URL, programItem.mUrl);
				bundle.putString(ChannelFragmentV2.KEY_SERVICE_ID, programItem.mServiceId);
				bundle.putString(ChannelFragmentV2.KEY_SERVICE_NAME, favItem.mSubTitle);
				bundle.putString(ChannelFragmentV2.KEY_CHANNEL_NAME, favItem.mTitle);
				bundle.putString(ChannelFragmentV2.KEY_FRAGMENT_NAME, TAG);
				bundle.putSerializable(ChannelFragmentV2.KEY_LIST, null);
				bundle.putBoolean(ChannelFragmentV2.KEY_IS_FROM_FAV, true);
				bundle.putString(ChannelFragmentV2.KEY_ITEM_COVER_URL, favItem.mCoverUrl);
				channelFragment.setArguments(bundle);
				
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.channelFrame, channelFragment);
				ft.addToBackStack(null);
				// Added to the back stack so Back returns to the favorites list.
				// commitAllowingStateLoss lets the replace go through even after the activity has
				// saved its state, but then the change is not kept in that saved state.
				ft.commitAllowingStateLoss();
			}
			break;
		}		
		}
	}
	
	/**
	 * Caches a row's views so findViewById runs once per inflated row, and keeps the bound
	 * favorite for onItemClick.
	 */
	static class ViewHolder {
        private TextView titleText;
        private TextView subTitleText;
        private ImageView imageView;
        private YueTingFavItem mFavItem;
    }
	
	private class FavListAdapter extends BaseAdapter {
		/**
		 * Holds the agent's list itself, so counts and items follow that list until updateList
		 * builds a new adapter.
		 */
		private ArrayList<YueTingFavItem> mFavList;
		
		private FavListAdapter(ArrayList<YueTingFavItem> list) {
			mFavList = list;
		}

		@Override
		public int getCount() {
			return mFavList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			YueTingFavItem favItem = mFavList.get(position);
			
			ViewHolder holder;
			View view;
			// A row is inflated only when the list view offers no recycled view; otherwise the
			// recycled view's holder is reused.
			if (convertView == null) {
            	view = View.inflate(getActivity(), R.layout.fav_item, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.titleView);
                holder.subTitleText = (TextView) view.findViewById(R.id.subTitleView);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
        	
        	holder.titleText.setText(favItem.mTitle);
            holder.subTitleText.setText(favItem.mSubTitle);
            
            // Set on every bind, because a recycled row's holder still points at the item it
            // showed before.
            holder.mFavItem = favItem;
            
            // The cover loads only when a URL is present. cover_default shows while it loads, and
            // the image is center-cropped into the view.
            if (!TextUtils.isEmpty(favItem.mCoverUrl)) {
            	Glide.with(getActivity()).load(favItem.mCoverUrl)
    	        .centerCrop()
    	        .placeholder(R.drawable.cover_default)
    	        .crossFade()
    	        .into(holder.imageView);
            } else {
            	// a recycled row shows no earlier cover
            	Glide.clear(holder.imageView);
            	holder.imageView.setImageResource(R.drawable.cover_default);
            }
			return view;
		}
	   
	}

}
