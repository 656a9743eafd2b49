/*
 * Lists the phone's local music and lets the user queue songs on the selected device or copy one
 * song to it. onCreateView calls initView, which shows a spinner and prepares empty lists, and
 * then getLocalMusic. getLocalMusic scans on a background thread, passing the phone's Wi-Fi
 * address to the scan, and posts GET_LOCAL_MUSIC to mHandler. The handler then fills the list or
 * shows the empty view. The list has a header row at position 0 that stands for every song, so the
 * click and context-menu handlers subtract one to reach list_music. Copying runs on its own
 * thread, which first checks whether the device already has the song.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.LocalMusicUtils;
import com.galtarix.ui.MusicResourceListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "LocalMusicLibraryFragment";
	/**
	 * Message code the scan thread posts to mHandler once list_music and list_id are filled.
	 */
	private static final int GET_LOCAL_MUSIC = 100;
	private static final int MENUID_ADD_TO_AUDIO = 1;

	private View mNoContentView;
	private ProgressDialog loading_hint;
	private ListView lv_music;
	private FrameLayout list_RL;
	private ContentResolver resolver;
	/**
	 * Static, so it is shared by every instance of this fragment; each scan replaces it.
	 */
	private static ArrayList<YueTingItemV2> list_music;
	private ArrayList<Map<String, Long>> list_id;
	private LocalMusicUtils localMusicUtils;
	private MusicResourceListAdapter adapter;

	/**
	 * Built when the fragment object is constructed, so handleMessage runs on that thread's looper
	 * and can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_LOCAL_MUSIC:
				setDataForListView();
				Log.d("test duang~", "setDataForListView");
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_music_layout, container, false);
		initView(view);
		getLocalMusic();
		return view;
	}

	// Wi-Fi IPv4 address of this phone in dotted form
	private String getIPAdress() {
		// The application's service, as the scan thread may run after the screen is gone.
		WifiManager wifiManager = (WifiManager) LapsuleApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String formatedIpAddress = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		return formatedIpAddress;

	}

	private void getLocalMusic() {
		new Thread() {
			public void run() {
				// Runs off the main thread. The handler reads both fields only after the message
				// posted below arrives.
				list_music = localMusicUtils.getlocalResList(resolver, getIPAdress());
				list_id = localMusicUtils.getMusicId();
				Message msg = new Message();
				msg.what = GET_LOCAL_MUSIC;
				mHandler.sendEmptyMessage(GET_LOCAL_MUSIC);
			}
		}.start();
	}

	private void setDataForListView() {
		if (!list_music.isEmpty() && list_music != null) {
			list_RL.setVisibility(View.VISIBLE);
			mNoContentView.setVisibility(View.GONE);
			// The spinner opened in initView is dismissed in both branches, so it never outlives
			// the scan result.
			loading_hint.dismiss();
			adapter = new MusicResourceListAdapter(getActivity(), list_music, list_id, localMusicUtils);
			lv_music.setAdapter(adapter);

		} else {
			loading_hint.dismiss();
			mNoContentView.setVisibility(View.VISIBLE);
			list_RL.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		loading_hint = new ProgressDialog(getActivity());
		loading_hint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading_hint.setCancelable(false);
		loading_hint.setCanceledOnTouchOutside(false);
		loading_hint.setMessage(getResources().getString(R.string.loading_now));
		// The spinner cannot be cancelled by the user; only setDataForListView closes it.
		loading_hint.show();
		lv_music = (ListView) view.findViewById(R.id.lv_music);
		mNoContentView = view.findViewById(R.id.no_music_list);
		View headView = LayoutInflater.from(view.getContext()).inflate(R.layout.all_song_item, null, false);
		list_RL = (FrameLayout) view.findViewById(R.id.list_RL);
		// The header shifts every song down one position, which is why callers index list_music at
		// position - 1.
		lv_music.addHeaderView(headView);
		lv_music.setOnItemClickListener(this);
		resolver = getActivity().getContentResolver();
		list_music = new ArrayList<YueTingItemV2>();
		localMusicUtils = new LocalMusicUtils();
		list_id = new ArrayList<Map<String, Long>>();
		// Registering the list lets a long press open the download menu built in
		// onCreateContextMenu.
		registerForContextMenu(lv_music);
	}

	// listview的监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		ArrayList<YueTingItemV2> queue = new ArrayList<YueTingItemV2>();
		if (agent != null) {
			// Tapping the header queues every song in list order. Any other row queues one song;
			// for example, position 3 queues list_music index 2.
			if (position == 0) {
				for (int i = 0; i < list_music.size(); i++) {
					queue.add(list_music.get(i));
				}

			} else {
				YueTingItemV2 item = list_music.get(position - 1);
				queue.add(item);
			}
			// With no selected device the tap is ignored and nothing is queued.
			agent.addQueueToPlay(queue);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		View targetView = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
		int position = info.position;
		// The header row gets no menu item, so only real songs can be downloaded.
		if (position != 0) {
			menu.add(getId(), 0, 0, R.string.download_to_audio);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		if (agent != null) {
			if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
				final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				// Uses the same header offset as onItemClick.
				YueTingItemV2 mp3 = list_music.get(info.position - 1);
				download_mp3(agent, mp3);
			}
		}
		return super.onContextItemSelected(item);
	}
	private void download_mp3(final DeviceAgent agent, final YueTingItemV2 mp3) {
		final String deviceIP = DeviceAgent.getDeviceIP(agent.mDevice);
		final String songname = mp3.mName;
		final String songurl = mp3.mUrl;
		new Thread(){
			public void run() {
				HttpUtils dmta = new HttpUtils(agent);
				String[] s1 = songurl.split("\\.");
				// some special files have no usable extension, send them as mp3
				if(s1[s1.length - 1].equals("238") || s1[s1.length - 1].contains("?")){
					s1[s1.length - 1] = "mp3";
				}
				System.out.println("checkout s1 "+ s1[s1.length - 1]);
				// When the device already reports this song name, the user only sees a notice and
				// nothing is sent; neither button does more than close it.
				if (dmta.MusicExist(songname)) {
					// The fragment may have been detached while the check ran, and then the notice
					// is skipped.
					if (getActivity() != null) {
						// dialogs must be built on the UI thread
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Dialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setMessage(songname + " " + getResources().getString(R.string.song_exist_hint))
										.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Log.d(TAG, "test click true");
											}
										}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).create();
								alertDialog.show();
							}
						});
					}

				} else {
					// The target is the download_mp3 CGI on the device's port 80. The file is
					// named after the song plus the extension chosen above.
					dmta.setPath("http://" + deviceIP + ":80/cgi-bin/download_mp3");
					HttpUtils.sendMusicToWifiAudio(songname + "." + s1[s1.length - 1], songurl);
				}
			}	
		}.start();
	}
}
