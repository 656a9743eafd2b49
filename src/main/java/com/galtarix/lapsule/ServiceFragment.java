/*
 * Builds the main menu as an always-expanded list under a header holding the user's avatar, name,
 * a settings button and three quicklist buttons. The adapter has a fixed layout of three groups
 * with 1, 3 and 3 children and decides each row's icon and text purely from its position. Child
 * taps either start an activity or ask the hosting ContentActivity to swap in a fragment through
 * switchContent. Header taps open login or a logout prompt, open settings, or play one of the
 * selected device agent's default channel entries. onResume refreshes the user name and redraws
 * the rows, so a login or device change made elsewhere shows up on return.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingFavItem;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingProgramItem;
import com.galtarix.utils.ThreadPoolWrap;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.model.container.Container;

public class ServiceFragment extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener{
	
	/**
	 * Typed as the base class but always holds a ChannelListAdapter created in onCreateView.
	 */
	private BaseExpandableListAdapter  	mAdapter;
	private ExpandableListView 			mExpandableListView;
	
	private ImageView					mUserImageView;
	private TextView					mUserNameView;
	private View						mSettingView;
	
	/**
	 * Exactly one of these shows its "play" image after a successful quicklist press.
	 */
	private ImageView mQuicklist_01, mQuicklist_02, mQuicklist_03;

	
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
	}
	
	
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// The layout's root is itself the ExpandableListView, and it is returned as the fragment's
		// whole view.
		mExpandableListView = (ExpandableListView)inflater.inflate(R.layout.service_fragment, container, false);
		
		View headView = inflater.inflate(R.layout.service_head_view, null, false);	
		
		mUserImageView = (ImageView)headView.findViewById(R.id.imageView);
		mUserNameView = (TextView)headView.findViewById(R.id.nameText);
		mSettingView = (ImageView)headView.findViewById(R.id.settingView);
		mQuicklist_01 = (ImageView)headView.findViewById(R.id.quicklist01);
		mQuicklist_02 = (ImageView)headView.findViewById(R.id.quicklist02);
		mQuicklist_03 = (ImageView)headView.findViewById(R.id.quicklist03);
		mQuicklist_01.setOnClickListener(this);
		mQuicklist_02.setOnClickListener(this);
		mQuicklist_03.setOnClickListener(this);
		mUserNameView.setOnClickListener(this);
		mUserImageView.setImageResource(R.drawable.cover_default);
		
		mSettingView.setOnClickListener(this);
		
		// The header is added before setAdapter, which older ListView versions require.
		mExpandableListView.addHeaderView(headView);
		mAdapter = new ChannelListAdapter();
		mExpandableListView.setAdapter(mAdapter);
		// No expand arrows are drawn, since the groups are kept open permanently.
		mExpandableListView.setGroupIndicator(null);
		for(int i=0; i<mAdapter.getGroupCount(); i++)
			mExpandableListView.expandGroup(i);
		mExpandableListView.setOnChildClickListener(this);
		
		return mExpandableListView;
	}
	
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	public void onResume(){
		super.onResume();
		
		// Runs on every return to the fragment, so the name and the device row reflect state
		// changed in other activities.
		setUserName();
		updateListView();
	}
	
	/**
	 * Shows the agent's user name when a user is logged in, otherwise the login prompt; tapping
	 * this text is handled in onClick.
	 */
	public void setUserName(){
		if(LapsuleApplication.getInstance().mLapsuleAgent.mUser != null)
			mUserNameView.setText(LapsuleApplication.getInstance().mLapsuleAgent.mUser.userName);
		else{
			mUserNameView.setText(R.string.user_login);
		}		
	}
	
	public void updateListView(){
		
		// Rebinding the rows lets getChildView read the currently selected device again.
		mAdapter.notifyDataSetChanged();
		// Groups are expanded again after the rebind, and the group click listener is reinstalled
		// on each call.
		for(int i=0; i<mAdapter.getGroupCount(); i++)
			mExpandableListView.expandGroup(i);
		
		// Consume group clicks so the groups stay expanded
		mExpandableListView
        .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
	}
	
	/**
	 * Shared by group and child rows; group rows never set detailText, so it stays null there.
	 */
	static class ViewHolder {
	    private ImageView 	imageView;
	    private TextView 	nameText;
	    private TextView	detailText;
	}
	
	private class ChannelListAdapter extends  BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Encodes the position as "group|child", for example group 1, child 2 gives "1|2".
			return String.valueOf(groupPosition) + "|" + String.valueOf(childPosition);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final ViewHolder holder;
	        if(convertView == null){
	        	convertView = View.inflate(getActivity(), R.layout.service_child_item, null);
	        	
	        	holder = new ViewHolder();	 
                holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);	        	
	        	holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
	        	holder.detailText = (TextView)convertView.findViewById(R.id.detailText);
	 	        convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Hidden first because rows are recycled; only the device row in group 0 shows it
	        // again.
	        holder.detailText.setVisibility(View.GONE);
	        
	        // Group 0 has a single row naming the selected device, or the device_list string when
	        // no agent is selected.
	        if(groupPosition == 0){
	        	DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
	        	String deviceName = getString(R.string.device_list); 
	        	if(agent != null)
	        		deviceName = agent.getDeviceName();
	        	holder.imageView.setImageResource(R.drawable.devices);
	        	holder.nameText.setText(deviceName);
                holder.detailText.setVisibility(View.VISIBLE);
	        }else if(groupPosition == 1){
	        	if(childPosition == 0){
	        		holder.imageView.setImageResource(R.drawable.net_music_normal);
	        		holder.nameText.setText(R.string.net_service);
	        	}else if(childPosition == 1){
	        		holder.imageView.setImageResource(R.drawable.fav_music_normal);
		        	holder.nameText.setText(R.string.my_fav);	        		
	        	}else if(childPosition == 2){
	        		holder.imageView.setImageResource(R.drawable.playlist_normal);
		        	holder.nameText.setText(R.string.my_playlist);	        		
	        	}
	        }else if(groupPosition == 2){
	        	if(childPosition == 0){
	        		holder.imageView.setImageResource(R.drawable.phone_music_normal);
	        		holder.nameText.setText(R.string.local_music);	        		
	        	}else if(childPosition == 1){
	        		holder.imageView.setImageResource(R.drawable.sdcard_music_normal);
		        	holder.nameText.setText(R.string.sound_box_music);	        			        		
	        	}else{
	        		holder.nameText.setText(R.string.music_each_other);
	        		holder.imageView.setImageResource(R.drawable.download_music_normal);
	        	}
	        }
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Rows per group are 1, 3 and 3, seven in total; these counts must match the branches
			// in getChildView and onChildClick.
			int count = 0;
			if(groupPosition == 0)
				count = 1;
			else if(groupPosition == 1)
				count = 3;
			else if(groupPosition == 2)
				count = 3;
			
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			// Fixed at three groups, numbered 0 to 2.
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.service_group_item, null);
		 	    holder = new ViewHolder();
		 	    holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
			    convertView.setTag(holder);
			}else{
			 	holder = (ViewHolder)convertView.getTag();
			} 
			
			// Both views are reset before the switch because recycled rows keep the previous
			// group's state; group 0 also hides its image, and the others show their heading.
			holder.imageView.setVisibility(View.VISIBLE);
			holder.nameText.setVisibility(View.GONE);
					
			switch(groupPosition){
				case 0:
					holder.imageView.setVisibility(View.GONE);
				break;
					
				case 1:
					holder.nameText.setText(R.string.net_service);
					holder.nameText.setVisibility(View.VISIBLE);
				break;
					
				case 2:
					holder.nameText.setText(R.string.local_service);
					holder.nameText.setVisibility(View.VISIBLE);
				break;
				
				case 3:
					holder.nameText.setText(R.string.local_service);
					holder.nameText.setVisibility(View.VISIBLE);
				break;
					
				default:
				break;
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not reported as stable.
			return false;
		}

		@Override
		public boolean isChildSelectable (int groupPosition, int childPosition){
			return true;
		}
	}


	/**
	 * Dispatches by position: group 0 opens the device list, group 1 the net service, favourites
	 * and playlist screens, group 2 local music, sound box music and the download activity; every
	 * path returns false.
	 */
	@Override	
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		switch(groupPosition) {
			case 0:
				Intent intent = new Intent (getActivity(), DeviceListActivity.class);
				startActivity(intent);
				break;
			case 1:
				if(childPosition == 0) {
					Fragment fragment = new NetMusicFragment();
					((ContentActivity)getActivity()).switchContent(fragment, NetMusicFragment.TAG, getString(R.string.net_service));
					return false;
				}else if(childPosition == 1) {
					Fragment fragment = new FavMusicFragment();
					((ContentActivity)getActivity()).switchContent(fragment, FavMusicFragment.TAG, getResources().getString(R.string.my_fav));
					return false;
				}else if(childPosition == 2) {
					Fragment fragment = new PlayListFragment();
					Bundle bundle = new Bundle();
					// Type 0 with a null item is the argument set used for opening the playlist
					// screen from this menu.
					bundle.putInt("type", 0);
					bundle.putSerializable("item", null);
					fragment.setArguments(bundle);
					((ContentActivity)getActivity()).switchContent(fragment, PlayListFragment.TAG, getResources().getString(R.string.my_playlist));
					return false;
				}
				break;
				
			case 2:
				if(childPosition == 0) {
					Fragment fragment = new LocalMusicFragment();
					((ContentActivity)getActivity()).switchContent(fragment, "LocalMusicLibraryFragment",  getResources().getString(R.string.local_music));
				}else if(childPosition == 1){
					Fragment fragment = new SoundBoxMusicFragment();
					((ContentActivity)getActivity()).switchContent(fragment, "SoundBoxMusicLibraryFragment",  getResources().getString(R.string.sound_box_music));
				}else{
					// Child 2 of group 2 opens the download activity instead of switching
					// fragments.
					Intent transfer = new Intent (getActivity(), MusicDownloadActivity.class);
					startActivity(transfer);
				}
				
				break;
				
			default:
				break;	
		}
		
		return false;
	}
	
	private void browseServerContent(int position){
		Device device = (Device)LapsuleApplication.getInstance().getServerList().get(position);
		String curName = "";
		if(device != null && device.getDetails() != null)
			curName = device.getDetails().getFriendlyName();
		
		Container container = new Container();
		container.setId("0");
		container.setTitle("Audio on " + curName);
		
		Fragment fragment = new ServerContentFragment();
		Bundle bundle = new Bundle();
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(device);
		list.add(container);
		
		bundle.putSerializable(ServerContentFragment.KEY_LIST, list);
		fragment.setArguments(bundle);
		
		((ContentActivity)getActivity()).switchContent(fragment, ServerContentFragment.TAG, curName);
	}
	
	/**
	 * Looked up again on each quicklist press, for the speaker selected then; favItem keeps the
	 * most recently chosen entry.
	 */
	DeviceAgent agent;
	YueTingFavItem favItem = null;
	
	/**
	 * Called with 0, 1 or 2 from the three quicklist buttons; the agent's mDefaultChannelList must
	 * hold more than index entries, otherwise a centred toast is shown and no icon changes.
	 */
	private void getQuicklistItem(int index) {
		// looked up on every press, as another speaker may have been selected since the last one
		agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if(agent != null) {
			if(agent.mDefaultChannelList !=null && agent.mDefaultChannelList.size() > index) 
				favItem = agent.mDefaultChannelList.get(index);
			else {
				Toast toast = Toast.makeText(getActivity().getApplicationContext(),
						   getResources().getString(R.string.no_quicklist), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return ;
			}
				
			Log.d("TEST_QUICKLIST_ITEM", "favItem is "+favItem +", mType is " +favItem.mType);
			// Marks the pressed button, for example index 1 shows quicklist_02_play while the
			// other two get their normal images.
			switch(index){
				case 0:
					mQuicklist_01.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_01_play));
					mQuicklist_02.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_02));
					mQuicklist_03.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_03));
					break;
				case 1:
					mQuicklist_01.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_01));
					mQuicklist_02.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_02_play));
					mQuicklist_03.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_03));
					break;
				case 2:
					mQuicklist_01.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_01));
					mQuicklist_02.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_02));
					mQuicklist_03.setImageDrawable(getResources().getDrawable(R.drawable.quicklist_03_play));
					break;
				default:
					break;
			}
			// Types 0 and 3 tune the device to a program when the entity is present, type 2
			// replaces the queue with one song; after any of these the song info view is reset if
			// the fragment is still attached.
			switch(favItem.mType) {
			
				case YueTingFavItem.FAV_TYPE_RADIO:
					{
						YueTingProgramItem programItem = (YueTingProgramItem)favItem.getEntity();
						if(programItem!=null)  
							agent.setProgram(programItem.mUrl, programItem.mServiceId, programItem.mServiceName, programItem.mName);
						
						ContentActivity activity = (ContentActivity)getActivity();
						if(activity!=null) {
							activity.resetSongInfoView();
						}
					}
					break;
				case YueTingFavItem.FAV_TYPE_SONG:
					break;
				case YueTingFavItem.FAV_TYPE_PLAY_LIST:
					{
						ArrayList<YueTingItemV2> itemList = new ArrayList<YueTingItemV2>();
						YueTingItemV2 item = (YueTingItemV2)favItem.getEntity();
						itemList.add(item);
						// The device's queue becomes just this one song.
						agent.replaceQueue(itemList,0);

						ContentActivity activity = (ContentActivity)getActivity();
						if(activity!=null) {
							activity.resetSongInfoView();
						}
					}
					break;
				case YueTingFavItem.FAV_TYPE_SONG_LIST:
					{
						YueTingProgramItem playitem = (YueTingProgramItem)favItem.getEntity();
						if(playitem!=null) 
							agent.setProgram(playitem.mUrl, playitem.mServiceId, playitem.mServiceName, playitem.mName);
						
						ContentActivity activity = (ContentActivity)getActivity();
						if(activity!=null) {
							activity.resetSongInfoView();
						}
					}
					break;
				default:
					break;
					
			}
			
			
		}
		
	}


	@Override
	public void onClick(View v) {
		// Routes header taps by view id; clicks on the list rows come through onChildClick
		// instead.
		switch(v.getId()){
			case R.id.nameText:				
				// Without a user the login screen opens; with one, a confirmation dialog asks
				// first, and only its positive button logs out.
				if(LapsuleApplication.getInstance().mLapsuleAgent.mUser == null){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);					
				}else{
					new AlertDialog.Builder(getActivity()).setMessage(R.string.re_auth)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								logout();
							}
						})
						.setNegativeButton(R.string.btn_cancel, null)
						.create().show();
				}				
				break;
			case R.id.settingView:
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			break;
			
			case R.id.quicklist01:
				getQuicklistItem(0);
				break;
				
			case R.id.quicklist02:
				getQuicklistItem(1);
				break;
				
			case R.id.quicklist03:
				getQuicklistItem(2);
				break;
				
			default:
			break;
		}
		
	}
	
	/**
	 * The agent's logout runs on the thread pool, and its result is posted back to the UI thread
	 * only while the fragment is still attached.
	 */
	private void logout(){
		ThreadPoolWrap.getInstance().executeTask(new Runnable(){
			@Override
			public void run() {
				final String result = LapsuleApplication.getInstance().mLapsuleAgent.logout();
				// The activity is kept, as the fragment may be detached before the posted task runs.
				final Activity activity = getActivity();
				if(activity != null){
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// The string "ok" means success, which shows a toast and resets the
							// name text; any other result string is shown as-is in a toast.
							if("ok".equals(result)){
								Toast.makeText(activity, R.string.logout_ok, Toast.LENGTH_SHORT).show();
								setUserName();
							}else{
								Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
							}
						}
					});					
				}
			}			
		});
	}
}
