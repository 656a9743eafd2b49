/*
 * Lists the alarms stored on a device and opens an editor for one of them. On start, a worker
 * thread posts "app_get_alarm_list". An "empty" reply shows the no-alarm view; otherwise the JSON
 * array fills mAlarmList with IngenicAlarmItem objects, and the Handler rebuilds the adapter and
 * computes the next free alarm id. Tapping a row, or the create image, replaces setting_frame with
 * a TimerPlayFragment. Each row's checkbox flips that alarm's enabled flag and posts the item's
 * JSON to the device's app_update_alarm CGI on a separate thread.
 */
package com.galtarix.lapsule;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.IngenicAlarmItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.Countly;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerListFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	public static final String TAG = TimerListFragment.class.getName();
	private TimerPlayActivity activity;
	private TimerListAdapter mAdapter;
	private DeviceAgent mDeviceAgent;
	private ProgressDialog loading_hint;
	private ListView alarmlist;
	private LinearLayout mAlarmListLayout;
	/**
	 * Cleared on the UI thread in getAlarmlist and refilled by the fetch thread; the adapter holds
	 * this same list, not a copy.
	 */
	private ArrayList<IngenicAlarmItem> mAlarmList = new ArrayList<IngenicAlarmItem>();
	/**
	 * Static, so the id survives across instances; it is read through getNewAlarmId.
	 */
	private static int mNewId = 1;
	private View noAlarmview;
	private ImageView createalarm;
	private static final int MSG_EMPTY = 101;
	private static final int MSG_RESPONSE = 102;
	private long mTimerPauseTime = 0;
	
	public TimerListFragment(){
		
	}
	
	/**
	 * The agent is needed by every network call and by both navigation paths; after the
	 * no-argument constructor, onCreate finds it by the screen's UDN.
	 */
	public TimerListFragment(DeviceAgent agent){
		mDeviceAgent = agent;
		Log.d(TAG,"lapsuleagent is "+mDeviceAgent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment that the system rebuilt has no agent: it is found again by the screen's UDN.
		if (mDeviceAgent == null) {
			mDeviceAgent = LapsuleApplication.getInstance().getDeviceAgentByUDN(getActivity().getIntent().getStringExtra(DeviceAgent.UDN_KEY));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        
        initUI(view);
        return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		activity = (TimerPlayActivity)getActivity();
		
	}
	
	/**
	 * Created at field initialisation on the fragment's thread, so updateList and the visibility
	 * changes run there and not on the fetch thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the placeholder and hides the list when the device reports no alarms.
			case MSG_EMPTY:
				mAlarmList.clear();
				noAlarmview.setVisibility(View.VISIBLE);
				loading_hint.dismiss();
				mAlarmListLayout.setVisibility(View.GONE);
				break;
			// The id is recomputed only after the list is refreshed, so it reflects the latest
			// fetch.
			case MSG_RESPONSE:
				// A reply that could not be read brings no list: the one shown stays.
				if (msg.obj != null) {
					mAlarmList.clear();
					mAlarmList.addAll((ArrayList<IngenicAlarmItem>) msg.obj);
				}
				updateList();
				calculateNewAlarmId();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		// Refetches on every start, so returning from the editor shows the alarms again.
		getAlarmlist();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	private void initUI(View view){
		loading_hint = new ProgressDialog(getActivity());
		loading_hint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading_hint.setCancelable(false);
		loading_hint.setCanceledOnTouchOutside(false);
		loading_hint.setMessage(getResources().getString(R.string.loading_now));
		// Dismissed by the handler paths, which every reply reaches.
		loading_hint.show();
		
		noAlarmview = view.findViewById(R.id.no_alarm_text);
		createalarm = (ImageView) view.findViewById(R.id.create_alarm_image);
		createalarm.setOnClickListener(this);
		alarmlist = (ListView) view.findViewById(R.id.alarm_list);
		mAlarmListLayout = (LinearLayout) view.findViewById(R.id.alarm_list_linearlayout);
		alarmlist.setOnItemClickListener(this);
	}
	
	/**
	 * @return void
	 */
	public void getAlarmlist() {
		// The list is replaced on the UI thread once the new one is read, so the adapter never sees
		// it change from this thread.
		new Thread(){
			public void run() {
				HttpUtils hu = new HttpUtils(mDeviceAgent);
				String response = hu.sendPostMessage("app_get_alarm_list");
				// A null or blank reply keeps the list as it is and closes the loading dialog.
				if (response == null || response.isEmpty()) 
					mHandler.sendEmptyMessage(MSG_RESPONSE);
				else if(response.equalsIgnoreCase("empty")){
					Message msg = new Message();
					msg.what = MSG_EMPTY;
					mHandler.sendEmptyMessage(MSG_EMPTY);
				}else{
					// Parsing runs on the worker thread into a new list; the message takes it to the
					// UI thread.
					parseJsonWithJsonObject(response);
				}
			}
		}.start();
	}
	
	private void parseJsonWithJsonObject(String result){
		ArrayList<IngenicAlarmItem> alarmList = new ArrayList<IngenicAlarmItem>();
		try {
			// Each array element becomes one IngenicAlarmItem, in array order.
			JSONArray jsonArray = new JSONArray(result);			
			for(int i = 0;i < jsonArray.length(); i++){				
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				IngenicAlarmItem alarmItem = new IngenicAlarmItem(jsonObject);
				alarmList.add(alarmItem);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("","trace**** = "+e);
			// if any element throws, no list is sent and the one shown stays
			alarmList = null;
		}
		mHandler.obtainMessage(MSG_RESPONSE, alarmList).sendToTarget();
	}
	
	/**
	 * Returns the value from the most recent calculateNewAlarmId, or 1 before any list has loaded.
	 */
	public static int getNewAlarmId()
	{
		return mNewId;
	}
	
	private void calculateNewAlarmId(){
		// Scans the ids in list order and stops at the first mismatch. Example: ids 1, 2, 4 give
		// 3, and ids 2, 3 give 1.
		mNewId = 1;
		for(int i=0;i<mAlarmList.size();i++)
		{
			if(mNewId == mAlarmList.get(i).getId())
				mNewId++;
			else break;
		}	
	}
	
	private void updateList() {
		// A non-empty list shows the list layout with a fresh adapter; an empty one shows the
		// placeholder. Both paths dismiss the loading dialog.
		if(!mAlarmList.isEmpty() && null != mAlarmList){
			noAlarmview.setVisibility(View.GONE);
			loading_hint.dismiss();
			mAlarmListLayout.setVisibility(View.VISIBLE);
			mAdapter = new TimerListAdapter(mAlarmList,activity);
			alarmlist.setAdapter(mAdapter);
		}else{
			noAlarmview.setVisibility(View.VISIBLE);
			loading_hint.dismiss();
			mAlarmListLayout.setVisibility(View.GONE);
		}
	}
	
	public String getAlarmTime(String time){
		// Splits at the last colon, so the input must contain one. Example: "7:5" becomes "07:05",
		// "12:5" becomes "12:05" and "12:30" stays "12:30".
		int alarmhours = Integer.parseInt(time.substring(0, time.lastIndexOf(":")));
        int alarmminutes = Integer.parseInt(time.substring(time.lastIndexOf(":")+1));
        Log.d(TAG,"time is "+time+", alarmhours is " +alarmhours+", alarmminutes is "+alarmminutes);
        String alarmtime = "";
        if(alarmhours < 10)
        {
        	if(alarmminutes < 10){
				alarmtime = "0"+(alarmhours)+":"+"0"+(alarmminutes);
			}else{
				alarmtime = "0"+(alarmhours)+":"+(alarmminutes);
			}
        }else if(alarmminutes < 10){
        	alarmtime = ((alarmhours))+":"+"0"+(alarmminutes);
        }else{
        	alarmtime = ((alarmhours))+":"+(alarmminutes);
        }
        return alarmtime;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Without an agent the editor cannot talk to the device, so the tap is ignored.
		if(null != mDeviceAgent){
			IngenicAlarmItem alarmItem = (IngenicAlarmItem) mAlarmList.get(position);
			if(null != alarmItem){
				// Adding the transaction to the back stack lets Back return to this list;
				// commitAllowingStateLoss still commits after the activity state has been saved.
				ft.replace(R.id.setting_frame, new TimerPlayFragment(alarmItem,mDeviceAgent),TimerPlayFragment.TAG);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
			
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.create_alarm_image:
			if(null != mDeviceAgent){
				// A new blank item is always created here. Unlike onItemClick, the transaction is
				// not added to the back stack.
				IngenicAlarmItem alarmItem = null;
				if(null == alarmItem){
					alarmItem = new IngenicAlarmItem();
				}
				ft.replace(R.id.setting_frame, new TimerPlayFragment(alarmItem,mDeviceAgent),TimerPlayFragment.TAG);
				ft.commitAllowingStateLoss();
			}
	        
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Cached in each row view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		public TextView timeView;
		public CheckBox alarmenable;
	}
	
	private class TimerListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private IngenicAlarmItem mAlarmItem;
		private ArrayList<IngenicAlarmItem> mAlarmList;
		private TimerListAdapter(ArrayList<IngenicAlarmItem> alarmList,Context context) {
			mAlarmList = alarmList;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mAlarmList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlarmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// mAlarmItem is a field shared by every row and is overwritten on each bind; the click
			// listener re-reads it from position before use.
			mAlarmItem = mAlarmList.get(position); 
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.alarm_item, null);
				holder = new ViewHolder();
				holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
				holder.alarmenable = (CheckBox) convertView.findViewById(R.id.alarm_enable);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
		    
			// Start time is reformatted to zero-padded hours and minutes through getAlarmTime.
			holder.timeView.setText(getAlarmTime(mAlarmItem.getStartTime()));
			
			// A new listener replaces the old one on every bind, so a recycled view always acts on
			// its current position.
			holder.alarmenable.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				mAlarmItem = (IngenicAlarmItem) mAlarmList.get(position);
    				Log.i("", "alarm listview position = "+position);
    				// Toggles between 0 and 1; any non-zero value counts as enabled.
    				if(mAlarmItem.getEnabled() != 0){
    					mAlarmItem.setEnabled(0);
    				}else{
    					mAlarmItem.setEnabled(1);
    				}
    				String deviceIp = DeviceAgent.getDeviceIP(mDeviceAgent.mDevice);
    				// Built from the device IP taken from the agent, with port 80 fixed and the
    				// item sent as the "data" form field.
    				final String cgiPath = "http://"+deviceIp+":80/cgi-bin/app_update_alarm";
    				// Read now, as the row may be bound to another alarm before the thread runs.
    				final String dataString = mAlarmItem.toJsonObject();
    				new Thread(){
						public void run() {
			    			HttpUtils huHttpUtils = new HttpUtils();
							huHttpUtils.setPath(cgiPath);
			    			Map<String, String> params = new HashMap<String, String>();
			    			params.put("data", dataString);
			    			// The reply is ignored, and the list is not refetched.
			    			HttpUtils.sendPostMessage(params, "UTF-8");
						}
					}.start();
    				
    			}
    		});
			// The checked state must be set on every bind, because a recycled view still carries
			// the previous row's state.
			int setCheckBox = mAlarmItem.getEnabled();
			if(setCheckBox != 0){
				holder.alarmenable.setChecked(true);
			}else{
				holder.alarmenable.setChecked(false);
			}
		
			return convertView;
		}
		
	}

}
