/*
 * Lists the music stored on the sound box's SD card and queues it for playback on the selected
 * device. On view creation it shows a blocking spinner and, if a device is selected, asks the box
 * over HTTP whether a card is present. Background threads only post message codes; mHandler does
 * all view work. With no card the spinner closes and an insert-card hint appears. With a card the
 * music list is fetched, parsed into items appended to list_music, and MSG_RESPONSE makes
 * setDataForListView bind them.
 */
package com.galtarix.lapsule;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.MusicResourceListAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundBoxMusicFragment extends Fragment implements AdapterView.OnItemClickListener{
	public static final String TAG = "SoundBoxMusicLibraryFragment";
	
	/**
	 * Message codes that the worker threads post to mHandler.
	 */
	private static final int MSG_RESPONSE 			= 100;
	private static final int MSG_SDCARD_OUT 		= 101;
	private static final int MSG_SDCARD_IN  		= 102;
	
	/**
	 * Static, so all instances share it; initView replaces it with a new empty list each time a
	 * view is created.
	 */
	private static ArrayList<YueTingItemV2> list_music;
	/**
	 * Only ever created empty here and handed to the adapter with the songs.
	 */
	private ArrayList<Map<String, Long>> list_id;
	private static boolean sdcard_out = false;
	private ListView lv_music;
	private FrameLayout list_RL;
	private ProgressDialog loading_hint ;
	private MusicResourceListAdapter adapter;
	
	
	private DeviceAgent agent;
	private TextView noMusicList;
	  
    
	/**
	 * Bound to the looper of the thread that creates the fragment, so handleMessage and its view
	 * updates run on that thread and not on the worker threads.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case MSG_RESPONSE:
    			setDataForListView();
    			break;
    			
    		case MSG_SDCARD_OUT:
    			loading_hint.dismiss();
    			noMusicList.setVisibility(View.VISIBLE);
    			noMusicList.setText(R.string.insert_sdcard);
    			break;
    		case MSG_SDCARD_IN:
					// The card check runs first, and the music list is fetched only after it
					// reports a card.
					getSoundBoxMusic();
				break;
			default:
				break;
			}
    	}
    };
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;
    	view = inflater.inflate(R.layout.local_music_layout, container, false);
    	
    	 // Kept only to decide whether to start the card check; onItemClick looks up the current
    	 // agent again.
    	 agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
    	initView(view);

    	if (agent != null) {
    		CheckSdcardStatus();
    	} else {
    		// no speaker to ask: the no-music text shows at once
    		setDataForListView();
    	}
    	
    	return view;
    }
    
    
    
    /**
     * 更新ListView UI
     */
    private void setDataForListView(){
		
         // An empty result hides the list container and shows the no-music text; otherwise a new
         // adapter is bound to the songs gathered so far.
         if(list_music.isEmpty()||list_music==null){			
        	 loading_hint.dismiss();
				noMusicList.setVisibility(View.VISIBLE);
				list_RL.setVisibility(View.GONE);
    	}else{
			loading_hint.dismiss();
			noMusicList.setVisibility(View.GONE);
			list_RL.setVisibility(View.VISIBLE);
			
			
			adapter  = new MusicResourceListAdapter(list_music,list_id,getActivity());
			
			lv_music.setAdapter(adapter);
			
		}
	}
    
    //初始化界面
    private void initView(View view){
    	
    	lv_music = (ListView)view.findViewById(R.id.lv_music);
    	
    	noMusicList = (TextView) view.findViewById(R.id.no_music_list);
    	list_RL = (FrameLayout)view.findViewById(R.id.list_RL);
    	// The header row takes position 0, which shifts every song down by one; onItemClick relies
    	// on this.
    	View headView = LayoutInflater.from(view.getContext()).inflate(R.layout.all_song_item,null,false);
    	lv_music.addHeaderView(headView);
    	
    	lv_music.setOnItemClickListener(this);
    	
		// Non-cancelable and shown at once; only the handler's no-card and list-loaded paths
		// dismiss it.
		loading_hint = new ProgressDialog(getActivity());
    	loading_hint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading_hint.setCancelable(false);//设置进度条是否可以按退回键取消
		loading_hint.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
		loading_hint.setMessage(getResources().getString(R.string.loading_now));
		loading_hint.show();
		
		list_music = new ArrayList<YueTingItemV2>();
		lv_music.setOnItemClickListener(this);
		list_id = new ArrayList<Map<String,Long>>();
		
		 
    }
  //检测SDcard的状态
    public void CheckSdcardStatus(){
    	final Message message = new Message();
    	Thread thread = new Thread(){
    		@Override
    		public void run() {
    			String response = null; 
    			// Any non-null reply counts as a card present unless it contains download_sdout; a
    			// null reply ends loading with the no-music text.
    			response = HttpUtils.sendPostMessage("app_check_sdcard");
    			if(response!=null){
	    			if(response.contains("download_sdout")){
	    				message.what = MSG_SDCARD_OUT;
	    				mHandler.sendEmptyMessage(MSG_SDCARD_OUT);
	    			}else{
	    				message.what = MSG_SDCARD_IN;
	    				mHandler.sendEmptyMessage(MSG_SDCARD_IN);
	    			}
    			} else {
    				mHandler.sendEmptyMessage(MSG_RESPONSE);
    			}
    		}
    	};thread.start();
    }

    // The header row (position 0) queues all songs, any other row queues just that song
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		ArrayList<YueTingItemV2> list = new ArrayList<YueTingItemV2>();
		if (agent != null) {
			// With five songs, tapping position 3 queues list_music.get(2), while position 0
			// copies all five in order.
			if (position == 0) {
				for (int i = 0; i < list_music.size(); i++) {
					list.add(list_music.get(i));
				}
			} else {
				YueTingItemV2 item = list_music.get(position - 1);
				list.add(item);
			}
			agent.addQueueToPlay(list);
		}
	}

    
   
  //API更新数据
    public void getSoundBoxMusic(){
    	Thread thread = new Thread(){
    		@Override
    		public void run() {
    			String response = null; 
    			// The raw reply goes straight to the parser, which catches its own failures.
    			response = HttpUtils.sendPostMessage("app_get_music_list");
    			parseJsonWithJsonObject(response);
    		}
    	};thread.start();
    }
    // Builds song items from the device's music list JSON and notifies the UI
    private void parseJsonWithJsonObject(String jsonData){
 		try {
 			// Expects a JSON array of objects that each have url and name. A null or non-array reply
 			// or a missing key throws; MSG_RESPONSE is still sent, with the items parsed before the
 			// failure.
 			JSONArray jsonArray = new JSONArray(jsonData);
 			
 			for (int i = 0; i < jsonArray.length(); i++) {   				
 				JSONObject jsonMusic = new JSONObject();
 				JSONObject jsonObject = jsonArray.getJSONObject(i);
 				
 				String url = jsonObject.getString("url"); 				
 				String name = jsonObject.getString("name");
 				
 				// Copies the two fields under songurl and song_name, adds a fixed song_id, and
 				// builds the item from that object.
 				jsonMusic.put("songurl", url);
 				jsonMusic.put("song_name", name);
 				jsonMusic.put("song_id", 208580);
 				
 				YueTingItemV2 data = new YueTingItemV2(jsonMusic);
 				list_music.add(data);
 	 		}
 			new Message().what = MSG_RESPONSE;
 			// Sent only after the whole array is parsed, so the view is bound from the complete
 			// list.
 			mHandler.sendEmptyMessage(MSG_RESPONSE);
 			
 		} catch (Exception e) {
 			e.printStackTrace();
 			mHandler.sendEmptyMessage(MSG_RESPONSE);
 		}
 		
     }

	}
