/*
 * Shows the children of one container on a media-server device and lets the user drill down or
 * play an entry. The arguments carry a two-element list of device then container, which onCreate
 * unpacks. Once the view exists, onViewCreated asks mLapsuleAgent to browse that container, and
 * the callback swaps a fresh adapter into the list on the UI thread. Tapping a container opens a
 * new instance of this fragment for that child, one level deeper per tap. Tapping an item sends it
 * as a single song to the selected device agent.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.mediaserver.BrowseActionCallback;
import com.galtarix.mediaserver.ContentItem;

import java.util.ArrayList;

import ly.count.android.api.Countly;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.model.container.Container;

public class ServerContentFragment extends Fragment implements AdapterView.OnItemClickListener{
	public static final String TAG = ServerContentFragment.class.getName();
	
	/**
	 * The argument value under this key is an ArrayList whose index 0 is the Device and index 1 is
	 * the Container; both onItemClick and external callers must build it in that order.
	 */
	public static final String KEY_LIST				= "list";

	private ListView 	mListView;
			
	private Device		mDevice;
	private Container	mContainer;
	
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Arguments must be set with KEY_LIST before the fragment is created, and the list needs
		// at least two entries, or the get calls below fail.
		ArrayList<Object> list = (ArrayList<Object>)getArguments().getSerializable(KEY_LIST);
		mDevice = (Device)list.get(0);
		mContainer = (Container)list.get(1);
	}
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_server_content, container, false);
		initUI(v);
		
		return v;
	}
	
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		getContentData();
	}
	
	public void onStart(){
		super.onStart();
		Countly.sharedInstance().onStart();
	}

	public void onStop(){
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	private void initUI(View v){
		mListView = (ListView)v.findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
	}
		
	/**
	 * Nothing is requested when no device was passed, so the list stays empty; results arrive only
	 * through the callback.
	 */
	private void getContentData(){
		if(mDevice != null){
			BrowseActionCallback.BrowseUICallBack callback = new BrowseActionCallback.BrowseUICallBack(){
				@Override
				public void onCallBack(ArrayList<ContentItem> list) {
					updateListView(list);
				}
			};
			
			LapsuleApplication.getInstance().mLapsuleAgent.BrowserServer(mDevice, mContainer, callback);
		}
	}
	
	/**
	 * Each result replaces the whole adapter rather than updating the old one; runOnUiThread posts
	 * the work to the main thread, where list views must be touched.
	 */
	private void updateListView(final ArrayList<ContentItem> list){
		// A result that comes after the user has left this screen is dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {					
			@Override
			public void run() {
					ContentListAdapter adapter = new ContentListAdapter(list);
					mListView.setAdapter(adapter);
			}
		});
	}
			
	/**
	 * Holds the row's text view plus the ContentItem it shows, so onItemClick can recover the item
	 * from the clicked view's tag instead of the adapter.
	 */
	static class ViewHolder {
	    private TextView 	nameText;

		private ContentItem mItem;
	}
	

	private class ContentListAdapter extends BaseAdapter{
	    
		private ArrayList<ContentItem> mList;
		
		public ContentListAdapter(ArrayList<ContentItem> list){
			mList = list;
		}
	   
	    public int getCount() {
	        return mList.size();
	    }
	 
	    public Object getItem(int item) {
	        return mList.get(item);
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * Recycled rows reuse their holder from the tag; mItem is overwritten on every bind, so a
	     * recycled row always reports the item it currently displays.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	final ViewHolder holder;
	        ContentItem item = mList.get(position);
	        if(convertView == null){
	        	convertView = View.inflate(getActivity(), R.layout.channel_item, null);
	        	holder = new ViewHolder();
	        	holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
	 	        convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
	        
	        holder.mItem = item;
	        if(item.isContainer())
	        	holder.nameText.setText(item.getContainer().getTitle());
	        else
	        	holder.nameText.setText(item.getItem().getTitle());
	        
	        return convertView;		     
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The item comes from the row's tag, which getView filled, not from position.
		ViewHolder holder = (ViewHolder)view.getTag();
		ContentItem item = holder.mItem;
		if(item != null){
			if(item.isContainer()){
				// Falls back to an empty title when the device or its details are missing; the
				// name becomes the title shown by switchContent.
				String curName = "";
				if(mDevice != null && mDevice.getDetails() != null)
					curName = mDevice.getDetails().getFriendlyName();
				
				Fragment fragment = new ServerContentFragment();
				Bundle bundle = new Bundle();
				ArrayList<Object> list = new ArrayList<Object>();
				list.add(mDevice);
				list.add(item.getContainer());
				
				bundle.putSerializable(KEY_LIST, list);
				fragment.setArguments(bundle);
				
				((ContentActivity)getActivity()).switchContent(fragment, ServerContentFragment.TAG, curName);
			}else{
				Log.e("test", item.getItem().getFirstResource().getValue());
				
				String title = item.getItem().getTitle();
				String url 	 = item.getItem().getFirstResource().getValue();
				// Only the title and the first resource's value as URL are filled; the other
				// strings are empty and both numbers 0.
				YueTingItemV2 songItem = new YueTingItemV2("", "", title, url, "", "", "", 0, 0);
				ArrayList<YueTingItemV2> mList = new ArrayList<YueTingItemV2>();
				mList.add(songItem);
				
				// Without a selected device agent the song is not queued anywhere and only a toast
				// is shown.
				DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
				if(agent != null){
					agent.addQueueToPlay(mList);
				}else{
					Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				}
			}
		}		
	}
}
