/*
 * Acts as the process-wide application object: it starts crash reporting and image loading,
 * creates the LapsuleAgent that holds device and server state, and relays that agent's callbacks
 * to screens. Screens register a Handler under their class name with addHandler and drop it with
 * removeHandler. Each callback looks up fixed class names and sends an integer message code, so an
 * unregistered screen simply misses the event. Most getters and setters read or write the agent's
 * fields directly, so the lists they pass are the agent's own objects. The static server field
 * holds the local music server and stays null if its constructor throws.
 */
package com.galtarix.lapsule;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.pgyersdk.crash.PgyCrashManager;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingAlarmItem;
import com.galtarix.lapsule.data.YueTingFavItem;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingPlaylistItem;
import com.galtarix.lapsule.data.YueTingServiceItem;
import com.galtarix.lapsule.data.YueTingSongInfoItem;
import com.galtarix.lapsule.data.YueTingUpdateInfo;
import com.galtarix.lapsule.data.YueTingUserInfoItem;
import com.galtarix.lapsule.server.LocalMusicServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.model.meta.Device;

public class LapsuleApplication extends Application implements LapsuleAgent.AppAgent {
	/**
	 * Set once in onCreate and left null when the LocalMusicServer constructor throws IOException,
	 * so readers must handle null.
	 */
	public static LocalMusicServer server;
	public LapsuleAgent mLapsuleAgent;
	/**
	 * Maps a screen's class name to its Handler. Each name holds one handler, and registering the
	 * same name again replaces the earlier one.
	 */
	private HashMap<String, Handler> mHandlers;
	private WifiManager.MulticastLock mMulticastLock;
	/**
	 * Assigned in onCreate, so getInstance returns the running application once the process has
	 * started.
	 */
	private static LapsuleApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Crash reporting runs in debug mode exactly when the installed package carries the
		// debuggable flag.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", isApkDebugable(getApplicationContext()));
		mHandlers = new HashMap<String, Handler>();

		// Makes Glide fetch GlideUrl images through a Volley request queue instead of its default
		// loader.
		Glide.get(this).register(GlideUrl.class, InputStream.class,
				new VolleyUrlLoader.Factory(Volley.newRequestQueue(this)));

		// The agent is created after mHandlers so that any callback it makes into this object
		// finds a map to look in.
		mLapsuleAgent = new LapsuleAgent(this, this);
		mLapsuleAgent.bindUPNPService(this);
		PgyCrashManager.register(this);

		// 实例化LocalMusicServer对象
		try {
			server = new LocalMusicServer();
		} catch (IOException e) {
			// The failure is only printed, and startup continues with server still null.
			e.printStackTrace();
		}
	}

	public static synchronized LapsuleApplication getInstance() {
		if (mInstance == null) {
			mInstance = new LapsuleApplication();
		}
		return mInstance;
	}

	public DeviceAgent getSelectDeviceAgent() {
		return mLapsuleAgent.getSelectDeviceAgent();
	}

	public void setSelectDeviceAgent(DeviceAgent deviceAgent) {
		mLapsuleAgent.setSelectDeviceAgent(deviceAgent);
	}

	public void setSelectServerDevice(Device device) {
		mLapsuleAgent.setSelectServerDevice(device);
	}

	public Device getSelectServerDevice() {
		return mLapsuleAgent.getSelectServerDevice();
	}

	public DeviceAgent getDeviceAgentByUDN(String udn) {
		return mLapsuleAgent.getDeviceAgentByUDN(udn);
	}

	public String getVersionName() {
		// Returns the agent's field itself, with no copy.
		return mLapsuleAgent.mVersionName;
	}

	public ArrayList<YueTingServiceItem> getServiceItems() {
		return mLapsuleAgent.mServiceItems;
	}

	public void setServiceItems(ArrayList<YueTingServiceItem> items) {
		mLapsuleAgent.mServiceItems = items;
	}

	public ArrayList<Device> getServerList() {
		return mLapsuleAgent.mServerList;
	}

	public void setServerList(ArrayList<Device> servers) {
		mLapsuleAgent.mServerList = servers;
	}

	public ArrayList<DeviceAgent> getDeviceAgentList() {
		// Only the agent's default group is exposed. Changes to the returned list change the
		// agent's list.
		return mLapsuleAgent.mDefaultGroup.mDeviceAgentList;
	}

	public void connectAllDevices() {
		mLapsuleAgent.connectAllDevices();
	}

	public void releaseLapsuleAgent() {
		mLapsuleAgent.exit();
	}

	public void searchDevices() {
		mLapsuleAgent.searchDevices();
	}

	public void addHandler(String name, Handler handler) {
		// A null handler is ignored, so it can never overwrite one that is already registered.
		if (handler != null)
			mHandlers.put(name, handler);
	}

	public void removeHandler(String name) {
		// Removing a name that was never added does nothing.
		if (mHandlers.containsKey(name)) {
			mHandlers.remove(name);
		}
	}

	@Override
	public void receiveSongInfo(DeviceAgent agent, YueTingSongInfoItem item) {
		// Song info goes to both the content and device-list screens; the item itself is not
		// passed along.
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_SONG_INFO);

		handler = mHandlers.get(DeviceListActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_SONG_INFO);
	}

	@Override
	public void receiveUserInfos(DeviceAgent agent, HashMap<String, YueTingUserInfoItem> userList) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_USER_INFOS);

		handler = mHandlers.get(DeviceDetailActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_USER_INFOS);
	}

	@Override
	public void receiveUpdateInfo(DeviceAgent agent, YueTingUpdateInfo info) {
		// Unlike the other relays, this message carries the reporting DeviceAgent in obj, so
		// UpdateActivity knows which device sent it.
		Message msg = new Message();
		msg.what = MessageEvents.RECEIVE_UPDATE_INFO;
		msg.obj = agent;
		Handler handler = mHandlers.get(UpdateActivity.class.getName());
		if (handler != null)
			handler.sendMessage(msg);
	}

	@Override
	public void receiveFavInfo(DeviceAgent agent, ArrayList<YueTingFavItem> favList) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_FAV_INFO);
	}

	@Override
	public void receiveDefaultChannel(DeviceAgent agent, ArrayList<YueTingFavItem> defaultItem) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_DEFAULT_CHANNEL);

	}

	@Override
	public void receiveAlarmInfo(DeviceAgent agent, ArrayList<YueTingAlarmItem> alarmList) {
		Handler handler = mHandlers.get(DeviceDetailActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_ALARM_INFO);
	}

	@Override
	public void receiveSetVolume(DeviceAgent deviceAgent, int vol) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_SET_VOICE);
	}

	@Override
	public void receiveGetVolume(DeviceAgent deviceAgent, int vol) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_GET_VOICE);
	}

	@Override
	public void receiveSongQueue(DeviceAgent deviceAgent, ArrayList<YueTingItemV2> queueSongs) {
		Handler handler = mHandlers.get(SongQueueActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.GET_SONG_QUEUE);
	}

	/**
	 * Device-name updates are not forwarded to any screen.
	 */
	@Override
	public void receiveDeviceName(DeviceAgent deviceAgent, String deviceName) {

	}

	@Override
	public void onDeviceListChanged(ArrayList<DeviceAgent> deviceAgentList) {
		Handler handler = mHandlers.get(DeviceListActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.REFLASH_DEVICE_VIEW);

		handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.REFLASH_DEVICE_VIEW);
	}

	public static boolean isApkDebugable(Context context) {
		boolean isDebug = false;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// Tests only the FLAG_DEBUGGABLE bit. Any exception leaves the result false.
			isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
		}
		return isDebug;
	}

	@Override
	public void receivePlayList(DeviceAgent deviceAgent, ArrayList<YueTingPlaylistItem> playListItems) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_PLAYLIST_INFO);

		handler = mHandlers.get(PlayListActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_PLAYLIST_INFO);
	}

	@Override
	public void onUpdateRomDownloaded() {
		Handler handler = mHandlers.get(UpdateActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.UPDATE_DOWNLOADED);

	}

	@Override
	public void onUpdateRomFinished() {
		Handler handler = mHandlers.get(UpdateActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.UPDATE_SUCCESS);

	}

	@Override
	public void onUpdateRomFail() {
		Handler handler = mHandlers.get(UpdateActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.UPDATE_FAIL);

	}

	@Override
	public void onLineinOn() {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_LINEIN_ON);
	}

	@Override
	public void onLineinOff() {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null)
			handler.sendEmptyMessage(MessageEvents.RECEIVE_LINEIN_OFF);
	}

	@Override
	public void receiveQueueMode(int mode) {
		Handler handler = mHandlers.get(ContentActivity.class.getName());
		if (handler != null) {
			Message msg = new Message();
			msg.what = MessageEvents.RECEIVE_QUEUE_MODE;
			// The queue mode travels in arg1. Nothing is sent when the content screen is not
			// registered.
			msg.arg1 = mode;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public String[] getManufactures() {
		// Returns a new fixed three-element array on each call.
		String [] s = {"Lapsule", "Example, Inc", "www.vendor.example"};
		return s;
	}

	@Override
	public String getLapsuleAuthString() {
		// Returns one constant string whose two parts are joined by a colon.
		return "YOUR_LAPSULE_APP_KEY:YOUR_LAPSULE_APP_SECRET";
	}
}
