/*
 * Shows one level of a channel tree as an expandable list and lets the user play, favourite,
 * queue, download or open its entries. The data comes either over HTTP or from the selected device
 * agent. onCreate reads all settings from the argument bundle, and onViewCreated starts
 * getChannelData. The worker thread or device callback posts the parsed item to mHandler, which
 * stores it in mDataItem and calls updateUI on the main thread. ChannelListAdapter renders either
 * the server's groups or one synthetic group holding a flat item list, and each row's ViewHolder
 * keeps the item that the click and context-menu handlers later read. Folder clicks push a new
 * instance of this fragment with the child id appended to the URL, so deeper levels stack on the
 * back stack.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingAlarmItem;
import com.galtarix.lapsule.data.YueTingFavItem;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingPlaylistItem;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.QuickListAdapter;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import java.util.ArrayList;

import ly.count.android.api.Countly;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragmentV2 extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener{
	public static final String TAG = ChannelFragmentV2.class.getName();
	
	/**
	 * Bundle keys read in onCreate; the values are looked up only through these exact strings, so
	 * callers must use the constants rather than retyped text.
	 */
	public static final String KEY_DATA_URL = "dataurl";
	public static final String KEY_LIST = "list";
	public static final String KEY_SERVICE_ID = "serviceid";
	public static final String KEY_SERVICE_NAME = "servciename";
	public static final String KEY_CHANNEL_NAME = "channelname";
	public static final String KEY_FRAGMENT_NAME = "fragmentname";
	public static final String KEY_PLAYLIST_INDEX = "playlistindext";
	public static final String KEY_IS_FROM_FAV = "isfromfav";
	public static final String KEY_ITEM_NAME = "itemname";
	public static final String KEY_ITEM_COVER_URL = "itemcoverurl";
	public static final String KEY_ITEM_ID = "itemid";
	
	/**
	 * MSG_REFLASH_VIEW carries a parsed YueTingItemV2 in obj; MSG_SHOW_HINT carries "SongName" and
	 * "SongUrl" in its data bundle.
	 */
	private static final int MSG_REFLASH_VIEW = 0;
	private static final int MSG_SHOW_HINT = 1;
	
	//context menu item id
	private static final int MENUID_PLAY_NOW = 0;
	/**
	 * Every item is added with the fragment's id as its group id, which is how
	 * onContextItemSelected tells its own items from other fragments' items.
	 */
	private static final int MENUID_PLAY_NEXT = 1;
	private static final int MENUID_ADD_QUEUE = 2;
	private static final int MENUID_REPLACE_QUEUE = 3;
	private static final int MENUID_ADD_FAV = 4;
	private static final int MENUID_ADD_PLAYLIST = 5;
	private static final int MENUID_ADD_TO_AUDIO = 6; 
	private static final int MENUID_SET_QUCIKLIST = 7;
	private static final int MENUID_DELETE_ITEM = 8;
	
	/**
	 * Non-null only when the caller passed a list argument. When set, picking a radio or a song
	 * folder stores the choice through YueTingAlarmItem.setMusic and pops two back-stack entries
	 * instead of playing, and deeper folders open in setting_frame.
	 */
	private JSONObject mProgramData;
	private QuickListAdapter mQuickListAdapter;
	
	private String mServiceId = "";
	private String mServiceName = "";
	private String mChannelName = "";
	private String mDataUrl = "";
	private String mFragmentName = "";
	/**
	 * Index into agent.mPlayListItems used by the delete action; -1 disables it. onCreate
	 * overwrites this value, and Bundle.getInt yields 0 when the key is absent.
	 */
	private int mPlaylistIndex = -1;
	/**
	 * When true, the add-to-favourite entry is left out for songs and for untyped entries.
	 */
	private boolean mIsFromFav = false;
	/**
	 * Name, cover and id handed down by the parent; they are copied into a loaded item that has no
	 * groups, and the cover is shown in the flat-list header.
	 */
	private String mItemName = "";
	private String mItemCoverUrl = "";
	private String mItemId = "";
	
	private View mNoFeedView;
	private ExpandableListView mExpandableListView;
	private ChannelListAdapter mAdapter;
	
	private View mListProgressBar;
		
	/**
	 * Last loaded root item; it supplies the queue for play-all and song clicks and is the target
	 * of actions taken on the header row.
	 */
	private YueTingItemV2 mDataItem;

	/**
	 * Quick-list slot dialog and its list; both are replaced each time showDialog runs.
	 */
	private Dialog mDialog;
	private ListView quicklist;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * results posted from worker threads are handled on the UI thread where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFLASH_VIEW:
				if (msg.obj != null) {
					mDataItem = (YueTingItemV2) msg.obj;
					
					// A flat list has no title of its own, so the name, cover and id passed by the
					// parent are written in before display; grouped results keep the values from
					// the JSON.
					if (mDataItem.mGroupList == null) {
						mDataItem.mName = mItemName;
						mDataItem.mCoverUrl = mItemCoverUrl;
						mDataItem.mId = mItemId;
					}
					updateUI(mDataItem);
				} else {
					// a failed load: the progress bar goes and the no-feed view shows
					updateUI(null);
				}
				break;
			case MSG_SHOW_HINT:
				// These keys must match the ones set in download_mp3.
				String songname= msg.getData().getString("SongName");
				String songurl= msg.getData().getString("SongUrl");
				ShowMusicExistDialog(songname,songurl);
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
		// The arguments bundle is read without a null check, so every instance must be created
		// with setArguments, as the navigation code in onClick does.
		mDataUrl = getArguments().getString(KEY_DATA_URL);
		mServiceId = getArguments().getString(KEY_SERVICE_ID);
		mServiceName = getArguments().getString(KEY_SERVICE_NAME);
		mChannelName = getArguments().getString(KEY_CHANNEL_NAME);
		
		mFragmentName = getArguments().getString(KEY_FRAGMENT_NAME);
		mPlaylistIndex = getArguments().getInt(KEY_PLAYLIST_INDEX);
		// The list holds one JSONObject at index 0. A missing list, or one whose first element is
		// null, leaves mProgramData null, which means normal browsing mode.
		ArrayList<Object> list = (ArrayList<Object>) getArguments().getSerializable(KEY_LIST);
		if(list != null) {
			mProgramData = (JSONObject) list.get(0);
		}
		mIsFromFav = getArguments().getBoolean(KEY_IS_FROM_FAV);
		
		mItemName = getArguments().getString(KEY_ITEM_NAME);
		mItemCoverUrl = getArguments().getString(KEY_ITEM_COVER_URL);
		mItemId = getArguments().getString(KEY_ITEM_ID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.channel_fragment_v2, container, false);
		initUI(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fetch starts only once the view exists, because its result ends in updateUI, which
		// uses the views cached by initUI.
		getChannelData(mDataUrl);
	}
		
	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking is paired with onStop so that only visible time is counted.
		Countly.sharedInstance().onStart();
		getActivity().setTitle(mServiceName);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		View targetView = null;
		if(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			targetView = ((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).targetView;
		}
		// Rows without a ViewHolder tag get no menu; group title rows have a holder whose item is
		// null, so the check below skips them too.
		if(targetView == null || targetView.getTag() == null || !(targetView.getTag() instanceof ViewHolder)) {
			return;
		}
		ViewHolder holder = (ViewHolder) targetView.getTag();
		YueTingItemV2 track = holder.item;
		if(track != null) {
			if (mFragmentName != null) {
				Log.d("TEST", "mFragmentName is " + mFragmentName);
				if (mFragmentName.equalsIgnoreCase("com.galtarix.lapsule.PlayListFragment")) {
				    menu.add(getId(), MENUID_DELETE_ITEM, 0, R.string.remove_item);
				}
			} else if(YueTingItemV2.TYPE_SONG.equals(track.mType)) {
				if(!mIsFromFav) {
					menu.add(getId(), MENUID_ADD_FAV, 0, R.string.add_fav);
				}
				menu.add(getId(), MENUID_ADD_PLAYLIST, 0, R.string.add_playlist);
				menu.add(getId(), MENUID_ADD_TO_AUDIO, 0, R.string.download_to_audio);
			} else if(YueTingItemV2.TYPE_RADIO.equals(track.mType)) {
				menu.add(getId(), MENUID_ADD_FAV, 0, R.string.add_fav);
				menu.add(getId(), MENUID_SET_QUCIKLIST, 0, R.string.set_quicklist_btn);
			} else if(track.mType == null) {
			    if(!mIsFromFav) {
			        menu.add(getId(), MENUID_ADD_FAV, 0, R.string.add_fav);
			    }
                menu.add(getId(), MENUID_ADD_PLAYLIST, 0, R.string.add_playlist);
                menu.add(getId(), MENUID_SET_QUCIKLIST, 0, R.string.set_quicklist_btn);
            }
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items from another fragment's menu are passed on untouched.
		if(item.getGroupId() != getId()) {
			return super.onContextItemSelected(item);
		}
		
		View targetView = null;
		YueTingItemV2 track = null;
		if(item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			targetView = ((ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo()).targetView;
		}
		
		// track stays null when the menu did not come from a tagged list row; each case below
		// guards against that.
		if(targetView != null && targetView.getTag() != null && targetView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) targetView.getTag();
			track = holder.item;
		}
		
		final DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		
		// With no device selected, no action runs and the item is passed to the superclass.
		if(agent == null) {
			return super.onContextItemSelected(item);
		}
		switch(item.getItemId()) {
		case MENUID_ADD_TO_AUDIO:
			download_mp3(agent,track);
			return true;
		case MENUID_SET_QUCIKLIST:
			// An untyped track is the flat-list header, whose holder item is mDataItem, so the
			// action applies to the whole loaded list.
			if(track != null) {
				if(track.mType != null) {
			    	showDialog(track);
				} else {
				    showDialog(mDataItem);
				}
			}
			return true;
		case MENUID_ADD_FAV:
			if(track != null) {
				if(YueTingItemV2.TYPE_SONG.equals(track.mType)){
					agent.AddSongToFav(track);
				} else if(YueTingItemV2.TYPE_RADIO.equals(track.mType)) {
					// A radio programme is addressed by appending its id to the channel URL, for
					// example "base/list" and id "7" give "base/list/7".
					agent.AddProgramToFav(mServiceName, mServiceId, mDataUrl + "/" + track.mId, track);
				} else if(track.mType == null) {
				    agent.AddSongListToFav(mServiceName, mServiceId, mDataUrl, mDataItem);
				}
			}
			return true;
		case MENUID_ADD_PLAYLIST:
			if(track != null) {
				Intent intent = new Intent(getActivity(), PlayListActivity.class);
				intent.putExtra("type", 1);
				if(track.mType != null) {
					intent.putExtra("item", track);
				} else {
				    intent.putExtra("item", mDataItem);
				}
				startActivity(intent);
			}
			return true;
		case MENUID_DELETE_ITEM:
			if (agent != null) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
				// Only child rows are removed, and only when a playlist index was given. The child
				// position within the list's single group is used as the index into that playlist.
				if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD && mPlaylistIndex != -1) {
					int position = ExpandableListView.getPackedPositionChild(info.packedPosition);
					int groupposition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
					YueTingPlaylistItem playlistitem = agent.mPlayListItems.get(mPlaylistIndex);
					agent.removeSongFromPlayList(playlistitem, position);
					mDataItem.mItemList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			}
			// Unlike the other cases, this one falls through to the superclass and returns its
			// result.
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The existence check and the send run on a new thread. When the device already has a file of
	 * that name, the thread posts MSG_SHOW_HINT so that the confirmation dialog is built on the
	 * main thread.
	 */
	private void download_mp3(final DeviceAgent agent,YueTingItemV2 track){
    	final String deviceIP = DeviceAgent.getDeviceIP(agent.mDevice);
    	final String songname= track.mName;
    	final String songurl= track.mUrl;
    	
    	   new Thread() {
			public void run() {

				HttpUtils dmta=new HttpUtils(agent);
				String[] s1=songurl.split("\\.");
				
				if(s1[s1.length-1].equals("238")||s1[s1.length-1].contains("?"))
					s1[s1.length-1]="mp3";
					
				String Songname=songname+"."+s1[s1.length-1];
				
				if(dmta.MusicExist(songname+"."+s1[s1.length-1])){
					Message msg = mHandler.obtainMessage(MSG_SHOW_HINT);
					Bundle bundledata = new Bundle();
					bundledata.putString("SongName", Songname);
					bundledata.putString("SongUrl", songurl);
					msg.setData(bundledata);
					mHandler.sendMessage(msg);
				}else{
					 // The target path is built from the selected device's IP on port 80.
					 dmta.setPath("http://"+deviceIP+":80/cgi-bin/download_mp3");
					 HttpUtils.sendMusicToWifiAudio(songname+"."+s1[s1.length-1], songurl);
				}
				
			}
		}.start(); 
	}
	
	 /**
	  * Caches the three views that updateUI toggles, and registers the list so that long-pressing
	  * a row opens the context menu.
	  */
	 private void initUI(View view){   
		mExpandableListView = (ExpandableListView)view.findViewById(R.id.expandableListView);
		mListProgressBar = view.findViewById(R.id.listProgressBar);
		mNoFeedView = view.findViewById(R.id.noFeedView);
		
		registerForContextMenu(mExpandableListView);
	}
	
	/**
	 * Lets the user assign dataItem to a quick-list slot. A slot counts as free when there is no
	 * list, the position is past its end, or the entry is null; a free slot is assigned at once,
	 * while an occupied one needs confirmation in showHintDialog. Radios are stored by their
	 * programme URL with the id appended, and other items by the list URL, with different numeric
	 * arguments.
	 */
	private void showDialog(final YueTingItemV2 dataItem) {
		View view = View.inflate(getActivity(), R.layout.dialog_quicklist, null);
		quicklist = (ListView) view.findViewById(R.id.quicklist);
		
		mQuickListAdapter = new QuickListAdapter();
		quicklist.setAdapter(mQuickListAdapter);
		
		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		
		quicklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
				DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
				if (agent.mDefaultChannelList == null || agent.mDefaultChannelList.size() <= position
						|| agent.mDefaultChannelList.get(position).getEntity() == null) {
					if (YueTingItemV2.TYPE_RADIO.equals(dataItem.mType)) {
						agent.setDefaultChannel(
							mServiceName, mServiceId, mDataUrl + "/" + dataItem.mId, dataItem, position, YueTingFavItem.FAV_TYPE_RADIO, 3
						);
					} else {
						agent.setDefaultChannel(
							mServiceName, mServiceId, mDataUrl, dataItem, position, YueTingFavItem.FAV_TYPE_SONG_LIST, 3
						);
					}
				} else {
					// Occupied slot: the dialog names the current entry and repeats the same
					// assignment only if the user confirms.
					showHintDialog(position, dataItem);
				}
				// Dismiss when the item is selected.
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds its message from the subtitle and title of the entry now in the slot. OK applies the
	 * same radio-or-list assignment as showDialog, and Cancel does nothing.
	 */
	private void showHintDialog(final int position, final YueTingItemV2 dataItem) {
		final DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		final YueTingFavItem item = agent.mDefaultChannelList.get(position);
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("")
				.setMessage(getResources().getString(R.string.change_hint, item.mSubTitle, item.mTitle))
				.setPositiveButton(getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								if (YueTingItemV2.TYPE_RADIO.equals(dataItem.mType)) {
									agent.setDefaultChannel(
										mServiceName, mServiceId, mDataUrl + "/" + dataItem.mId, dataItem, position, YueTingFavItem.FAV_TYPE_RADIO, 3
									);
								} else {
									agent.setDefaultChannel(
										mServiceName, mServiceId, mDataUrl, dataItem, position, YueTingFavItem.FAV_TYPE_SONG_LIST, 3
									);
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							}
						}).create();
		alertDialog.show();		
	}
	
	/**
	 * Runs on the main thread from MSG_SHOW_HINT; songname already carries the extension added in
	 * download_mp3. Confirming sends the song again on a new thread, replacing the existing file.
	 */
	private void ShowMusicExistDialog(final String songname,final String songurl){
		final DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        final String deviceIP = DeviceAgent.getDeviceIP(agent.mDevice);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("")
				.setMessage(songname + " " +getResources().getString(R.string.song_exist_hint))
				.setPositiveButton(getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								    new Thread() {
			      	        			public void run() {
			      	        				HttpUtils dmta=new HttpUtils();
			      	        			 	dmta.setPath("http://"+deviceIP+":80/cgi-bin/download_mp3");
			      	    		   	        HttpUtils.sendMusicToWifiAudio(songname, songurl);
			      	        			}
			      	        		}.start();    
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							}
						}).create();
		alertDialog.show();		
	}
	
	/**
	 * Absolute http or https URLs are fetched on the shared thread pool; anything else is
	 * requested from the selected device agent. An empty response or an exception on the HTTP path
	 * posts a message without a result, so updateUI shows the no-feed view.
	 */
	private void getChannelData(final String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			ThreadPoolWrap.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						HttpClient httpClient = new HttpClient();
						String response = httpClient.doGet(LapsuleAPIAgent.convertRequestUrl(url), null, 
							AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
						if (!TextUtils.isEmpty(response)) {
							Message msg = mHandler.obtainMessage(MSG_REFLASH_VIEW);
							JSONObject mProgramObj = new JSONObject(response);
							msg.obj = new YueTingItemV2(mProgramObj);
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(MSG_REFLASH_VIEW);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_REFLASH_VIEW);
					}
				}
			});
		} else {
			// The callback compares the reply's "filename" with url and ignores any other reply;
			// only the matching "content" object is parsed and posted.
			DeviceAgent.DataCallBack mCallBack = new DeviceAgent.DataCallBack() {
				@Override
				public void onCallBack(JSONObject data) {
					try {
						String fileName = data.getString("filename");
						if(url.equals(fileName)) {
							Message msg = mHandler.obtainMessage(MSG_REFLASH_VIEW);
							msg.obj = new YueTingItemV2(data.getJSONObject("content"));
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
			// With no device selected, no request is made and the list stays in its loading state.
			if(agent != null) {
				agent.getData(url, mCallBack);
			}			
		}
	}
	
	/**
	 * Hides the progress bar, then shows the list only when there is at least one group or one
	 * flat item; otherwise the no-feed view is shown.
	 */
	private void updateUI(YueTingItemV2 data) {
		mListProgressBar.setVisibility(View.GONE);
		if(data != null && (
				(data.mGroupList != null && data.mGroupList.size() > 0) || 
				(data.mItemList != null && data.mItemList.size() > 0) )) {
			mNoFeedView.setVisibility(View.GONE);
			mExpandableListView.setVisibility(View.VISIBLE);
			mAdapter = new ChannelListAdapter(data);
			mExpandableListView.setAdapter(mAdapter);
			mExpandableListView.setOnChildClickListener(this);
			// All groups start expanded, and the group click listener returns true, which consumes
			// the click so groups cannot be collapsed.
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			    mExpandableListView.expandGroup(i);
			}
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {
					return true;
				}
			});
		} else {
			mNoFeedView.setVisibility(View.VISIBLE);
		}		
	}
	
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	    // The row's ViewHolder supplies the item, and childPosition becomes the start index if a
	    // song is played.
	    ViewHolder holder = (ViewHolder)v.getTag();
	    YueTingItemV2 item = holder.item;
		onClick(item, childPosition);
		return false;
	}
	
	/**
	 * Handles a tap on an entry by type: radios play or are picked, folders open a deeper level or
	 * are picked, and songs replace the queue. A missing device shows a toast, and a tap that
	 * needs login asks for it first.
	 */
	private void onClick(YueTingItemV2 data, int position) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if(agent == null) {
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		} else {
			if(data != null) {
				String userId = null;
				if(agent != null && agent.mUserInfos.get("0") != null) {
					userId = agent.mUserInfos.get("0").userId;
				}
				// Login is demanded only when all three hold: service id is "0", the item id is
				// "-3" and there is no user id under key "0". For example, any other service
				// always proceeds.
				if(!mServiceId.equals("0") || !"-3".equals(data.mId) || !TextUtils.isEmpty(userId)) {
					if(YueTingItemV2.TYPE_RADIO.equals(data.mType)) {
					    if(mProgramData != null) {
					    	YueTingAlarmItem.setMusic(mProgramData, mDataUrl + "/" + data.mId, mServiceId, mServiceName, data.mName);
					    	// Two pops return past both the list fragment and the screen that
					    	// opened it for picking.
					    	getActivity().getSupportFragmentManager().popBackStack();
					    	getActivity().getSupportFragmentManager().popBackStack();
					    } else {
					    	LapsuleApplication.getInstance().getSelectDeviceAgent().setProgram(mDataUrl + "/"
		        					+ data.mId, mServiceId, mServiceName, data.mName);
		        			
		                    // The host activity must be a ContentActivity, or this cast throws.
		                    ContentActivity activity = (ContentActivity)getActivity();
		                    activity.resetSongInfoView();
					    }
					} else if(YueTingItemV2.TYPE_FOLDER.equals(data.mType)) {
					    if(mProgramData != null) {
					    	// A folder whose children are songs can be picked as a whole; any
					    	// other folder opens a deeper picker level in setting_frame, carrying
					    	// mProgramData along.
					    	if(data.nextTypeIsSong()) {
					    		YueTingAlarmItem.setMusic(mProgramData, mDataUrl + "/" + data.mId, mServiceId, mServiceName, data.mName);
					    		getActivity().getSupportFragmentManager().popBackStack();
					    		getActivity().getSupportFragmentManager().popBackStack();
							} else {
						    	ChannelFragmentV2 fragment = new ChannelFragmentV2();
								Bundle bundle = new Bundle();
								bundle.putString(KEY_DATA_URL, mDataUrl + "/" + data.mId);
								bundle.putString(KEY_SERVICE_ID, mServiceId);
								bundle.putString(KEY_SERVICE_NAME, mServiceName);
								bundle.putString(KEY_CHANNEL_NAME, data.mName);
								ArrayList<Object> list = new ArrayList<Object>();
								list.add(mProgramData);
								bundle.putSerializable(KEY_LIST, list);
								bundle.putBoolean(KEY_IS_FROM_FAV, false);					
								fragment.setArguments(bundle);
								FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
								ft.replace(R.id.setting_frame, fragment);
								ft.addToBackStack(null);
								ft.commitAllowingStateLoss();
							}
					    } else {					    
							// Normal browsing pushes the child level into channelFrame. The
							// child's name, cover and id are passed so that a flat child list gets
							// its header filled in by mHandler.
							ChannelFragmentV2 fragment = new ChannelFragmentV2();
							Bundle bundle = new Bundle();
							bundle.putString(KEY_DATA_URL, mDataUrl + "/" + data.mId);
							bundle.putString(KEY_SERVICE_ID, mServiceId);
							bundle.putString(KEY_SERVICE_NAME, mServiceName);
							bundle.putString(KEY_CHANNEL_NAME, data.mName);
							ArrayList<Object> list = new ArrayList<Object>();
							list.add(mProgramData);
							bundle.putSerializable(KEY_LIST, list);
							bundle.putBoolean(KEY_IS_FROM_FAV, false);	
							
							bundle.putString(KEY_ITEM_NAME, data.mName);
							bundle.putString(KEY_ITEM_COVER_URL, data.mCoverUrl);
							bundle.putString(KEY_ITEM_ID, data.mId);
							
							fragment.setArguments(bundle);
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.channelFrame, fragment);
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
						}
					} else if(YueTingItemV2.TYPE_SONG.equals(data.mType)) {
						// Replaces the device queue with the whole loaded flat list, starting at
						// the tapped position.
						if(agent != null && mDataItem != null && mDataItem.mItemList != null) {
							agent.replaceQueue(mDataItem.mItemList, position);
						}
					}
				} else {
					new AlertDialog.Builder(getActivity())
						.setMessage(R.string.login)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    AuthFragment fragment = new AuthFragment();
								Bundle bundle = new Bundle();
								bundle.putString("url",LapsuleAPIAgent.getAuthUrl(mServiceId));
								bundle.putString("serviceid", mServiceId);
								bundle.putString("servicename", mServiceName);
								fragment.setArguments(bundle);
								// The login screen goes into drawer_layout while browsing, and
								// into setting_frame when picking.
								int res = R.id.drawer_layout;
								if(mProgramData != null) {
									res = R.id.setting_frame;
								}
								getActivity().getSupportFragmentManager().beginTransaction()
									.replace(res, fragment, AuthFragment.TAG).addToBackStack(null).commitAllowingStateLoss();								
							}
						}).setNegativeButton(R.string.btn_cancel, null).create().show();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Handles the buttons on the flat-list header: play queues every item from index 0, and
		// settings opens that button's context menu.
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		switch(view.getId()) {
		case R.id.playView:
			if(agent != null && mDataItem != null && mDataItem.mItemList != null) {
				agent.replaceQueue(mDataItem.mItemList, 0);
			}
			break;
		case R.id.settingView:
			view.showContextMenu();
			break;
		}
	}
	
	/**
	 * Maps the loaded item into two shapes. Grouped data gives one group per mGroupList entry,
	 * each with its own mItemList as children. Flat data gives a single group whose children are
	 * the top-level mItemList, and no lists gives zero groups. getGroup and getChild return only
	 * the boxed positions, and ids are not stable.
	 */
	private class ChannelListAdapter extends BaseExpandableListAdapter {
		
		private YueTingItemV2 mItem;

		public ChannelListAdapter(YueTingItemV2 item) {
			mItem = item;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (Object) childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return (long) childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Uses the same group-or-flat lookup as getChildrenCount, so positions stay consistent
			// between the two.
			YueTingItemV2 item = null;
			if(mItem != null) {
				if(mItem.mGroupList != null && mItem.mGroupList.get(groupPosition) != null 
						&& mItem.mGroupList.get(groupPosition).mItemList != null) {
					item = mItem.mGroupList.get(groupPosition).mItemList.get(childPosition);
				} else if(mItem.mItemList != null) {
					item = mItem.mItemList.get(childPosition);
				}
			}
			ViewHolder holder;
			// A new row gets a ViewHolder stored as its tag; a recycled row reuses it and only the
			// item, name and cover are rebound.
			if(convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.channel_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
			    holder.coverImageView = (ImageView)convertView.findViewById(R.id.coverImageView);
			    holder.actionBtn = convertView.findViewById(R.id.actionBtn);
			    convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();				
			}
			if(item != null) {
				holder.item = item;
				holder.nameText.setText(item.mName);
				// Glide loads the cover with a default placeholder; rows without a cover URL skip
				// the load.
				if(!TextUtils.isEmpty(item.mCoverUrl)) {
					Glide.with(getActivity())
					     .load(item.mCoverUrl)
					     .centerCrop()
					     .placeholder(R.drawable.cover_default)
					     .crossFade()
					     .into(holder.coverImageView);
				} else {
					// a recycled row shows no earlier cover
					Glide.clear(holder.coverImageView);
					holder.coverImageView.setImageResource(R.drawable.cover_default);
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(mItem != null) {
				if(mItem.mGroupList != null && mItem.mGroupList.get(groupPosition) != null 
						&& mItem.mGroupList.get(groupPosition).mItemList != null) {
					return mItem.mGroupList.get(groupPosition).mItemList.size();
				} else if (mItem.mItemList != null) {
					return mItem.mItemList.size();
				}
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return (Object) groupPosition;
		}

		/**
		 * A flat list still reports one group so that its header row and children can be shown.
		 */
		@Override
		public int getGroupCount() {
			if(mItem != null) {
				if(mItem.mGroupList != null) {
					return mItem.mGroupList.size();
				} else if(mItem.mItemList != null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return (long) groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The layout is chosen only when the view is first inflated: a plain title row for a
			// real group, or the header with play and settings buttons for a flat list. Both
			// buttons call this fragment's onClick.
			if(convertView == null) {
				holder = new ViewHolder();
				if(mItem.mGroupList != null && mItem.mGroupList.get(groupPosition) != null) {
					convertView = View.inflate(getActivity(), R.layout.channel_group_item, null);
					holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
				} else {
					convertView = View.inflate(getActivity(), R.layout.all_song_item, null);
					holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
				    holder.coverImageView = (ImageView)convertView.findViewById(R.id.coverImageView);
				    holder.playBtn = convertView.findViewById(R.id.playView);
				    holder.settingBtn = convertView.findViewById(R.id.settingView);
				    holder.playBtn.setOnClickListener(ChannelFragmentV2.this);
				    holder.settingBtn.setOnClickListener(ChannelFragmentV2.this);
				    registerForContextMenu(holder.settingBtn);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = "";
			if(mItem.mGroupList != null && mItem.mGroupList.get(groupPosition) != null) {
				name = mItem.mGroupList.get(groupPosition).mName;
			} else if(mItem.mItemList != null){
				// The flat header holds mDataItem as its item, so header actions cover the whole
				// list; its title comes from mChannelName and its cover from mItemCoverUrl.
				holder.item = mDataItem;
			    name = mChannelName;
			    if(!TextUtils.isEmpty(mItemCoverUrl)) {
					Glide.with(getActivity())
					     .load(mItemCoverUrl)
					     .centerCrop()
					     .placeholder(R.drawable.cover_default)
					     .crossFade()
					     .into(holder.coverImageView);
				}
			}
			holder.nameText.setText(name);
			return convertView;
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
	
	/**
	 * Set as the tag of every row; the item it holds is read by onChildClick and by both
	 * context-menu methods.
	 */
	static class ViewHolder {
        private YueTingItemV2 item;
		private TextView nameText;		
		private ImageView coverImageView;
		private View playBtn;
		private View settingBtn;
        private View actionBtn;
    }
}
