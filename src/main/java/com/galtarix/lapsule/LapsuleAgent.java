/*
 * Discovers UPnP devices through a bound Android UPnP service and sorts them into media servers
 * (those with ContentDirectory) and speakers (AVTransport plus a manufacturer from the app's
 * list). Each new speaker gets a DeviceAgent in the default group, which is connected and asked
 * for its version. Registry callbacks arrive on UPnP threads and are posted to the main looper, so
 * the server list and the group change only there. bindUPNPService must come first: until the
 * connection arrives, searches and actions are dropped without error. The constructor also reads
 * the app version, picks the API domain and restores the saved user, which login and logout keep
 * in step with shared preferences.
 */
package com.galtarix.lapsule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingAlarmItem;
import com.galtarix.lapsule.data.YueTingFavItem;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingPlaylistItem;
import com.galtarix.lapsule.data.YueTingServiceItem;
import com.galtarix.lapsule.data.YueTingSongInfoItem;
import com.galtarix.lapsule.data.YueTingUpdateInfo;
import com.galtarix.lapsule.data.YueTingUser;
import com.galtarix.lapsule.data.YueTingUserInfoItem;
import com.galtarix.lapsule.upnpengine.DeviceGroup;
import com.galtarix.mediaserver.BrowseActionCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.model.container.Container;

/**
 * The app's core: finds speakers and media servers over UPnP, keeps a DeviceAgent for each
 * speaker, the selected speaker and server, and the signed-in user. Registry events arrive on the
 * UPnP threads; the lists the screens show change on the main thread.
 */
public class LapsuleAgent {

	/**
	 * Set by the constructor, so getInstance returns null until an agent is built and the most
	 * recently built one after that.
	 */
	private static LapsuleAgent sInstance;

	/**
	 * Receives device-list changes and supplies the manufacturer names that mark a device as a
	 * speaker.
	 */
	public AppAgent mAppAgent;
	public DeviceGroup mDefaultGroup;
	/**
	 * Servers offering ContentDirectory; changed only on the main thread by addDevice and
	 * removeDevice.
	 */
	public ArrayList<Device> mServerList;
	public ArrayList<YueTingServiceItem> mServiceItems;
	public String mVersionName;
	/**
	 * Null while nobody is signed in; restored in the constructor, replaced by login, cleared by
	 * logout.
	 */
	public YueTingUser mUser;

	private final Context mContext;
	/**
	 * Bound to the main looper so that registry events, which come on UPnP threads, are handled on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null before onServiceConnected and after unbind or disconnect; every UPnP call checks it
	 * first.
	 */
	private AndroidUpnpService mUpnpService;
	private DeviceAgent mSelectDeviceAgent;
	private Device mSelectServerDevice;

	private final DefaultRegistryListener mRegistryListener = new DefaultRegistryListener() {

		@Override
		public void deviceAdded(Registry registry, final Device device) {
			// Posting keeps changes to the lists on the main thread, where the screens read them.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addDevice(device);
				}
			});
		}

		@Override
		public void deviceRemoved(Registry registry, final Device device) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDevice(device);
				}
			});
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mUpnpService = (AndroidUpnpService) service;
			Registry registry = mUpnpService.getRegistry();
			// The listener is attached before the known devices are replayed, so a device found
			// between the two steps is not missed; a speaker reported twice is skipped by the UDN
			// check in addDevice.
			registry.addListener(mRegistryListener);
			// Replays the devices the registry already held before the listener was attached.
			for (Device device : registry.getDevices()) {
				mRegistryListener.deviceAdded(registry, device);
			}
			// A fresh search makes devices not yet in the registry announce themselves.
			mUpnpService.getControlPoint().search();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// From here on, searches and actions are ignored until a new connection arrives.
			mUpnpService = null;
		}
	};

	public LapsuleAgent(Context context, AppAgent appAgent) {
		sInstance = this;
		mContext = context;
		mAppAgent = appAgent;
		mDefaultGroup = new DeviceGroup("default", AppConstants.DEFAULT_GROUP_ID);
		mServerList = new ArrayList<Device>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersionName = info.versionName;
			// The version code is stored in a static field of LapsuleAPIAgent.
			LapsuleAPIAgent.mVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		// With no stored debug flag the default true selects the staging domain; only a stored
		// false selects the main domain.
		LapsuleAPIAgent.API_DOMAIN = prefs.getBoolean(AppConstants.PREFS_DEBUG_KEY, true)
				? AppConstants.API_DOMAIN_STAGING : AppConstants.API_DOMAIN_MAIN;
		String user = prefs.getString(AppConstants.PREFS_USER_KEY, null);
		if (user != null) {
			try {
				// The stored raw login response is parsed again; a malformed string leaves mUser
				// null.
				mUser = new YueTingUser(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static LapsuleAgent getInstance() {
		return sInstance;
	}

	public void bindUPNPService(Context context) {
		context.bindService(new Intent(context, AndroidUpnpServiceImpl.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * The listener is detached before the service is dropped so that no further registry events
	 * get posted; unbindService runs even if the connection never arrived.
	 */
	public void unbindService(Context context) {
		if (mUpnpService != null) {
			mUpnpService.getRegistry().removeListener(mRegistryListener);
			mUpnpService = null;
		}
		context.unbindService(mServiceConnection);
	}

	/** Searches the network again; nothing happens before the UPnP service is bound. */
	public void searchDevices() {
		if (mUpnpService != null) {
			mUpnpService.getControlPoint().search();
		}
	}

	private void addDevice(Device device) {
		String udn = DeviceAgent.getDeviceUDN(device);
		// Any device with ContentDirectory is listed as a server, whether or not it also turns out
		// to be a speaker.
		if (device.findService(new UDAServiceId("ContentDirectory")) != null) {
			mServerList.add(device);
		}
		// Continues only for a device with AVTransport, a known manufacturer and a UDN not yet in
		// the group; a speaker that is announced again is ignored.
		if (device.findService(new UDAServiceId("AVTransport")) == null || !isSpeaker(device)
				|| mDefaultGroup.getDeviceAgentByUDN(udn) != null) {
			return;
		}
		mDefaultGroup.addDeviceAgent(device);
		// addDeviceAgent takes the Device, so the new agent is fetched back by its UDN.
		DeviceAgent agent = mDefaultGroup.getDeviceAgentByUDN(udn);
		agent.connect();
		agent.getVersionInfo();
		mAppAgent.onDeviceListChanged(mDefaultGroup.mDeviceAgentList);
	}

	private boolean isSpeaker(Device device) {
		// Exact, case-sensitive match against each name from the app; an empty list means no
		// device counts as a speaker.
		String manufacturer = DeviceAgent.getDeviceManufacturer(device);
		for (String name : mAppAgent.getManufactures()) {
			if (name.equals(manufacturer)) {
				return true;
			}
		}
		return false;
	}

	private void removeDevice(Device device) {
		String udn = DeviceAgent.getDeviceUDN(device);
		mServerList.remove(device);
		// The selected server is cleared by identity, so the getters never hand out a device that
		// has left the network.
		if (mSelectServerDevice == device) {
			mSelectServerDevice = null;
		}
		DeviceAgent agent = mDefaultGroup.getDeviceAgentByUDN(udn);
		if (agent != null) {
			if (agent == mSelectDeviceAgent) {
				mSelectDeviceAgent = null;
			}
			mDefaultGroup.removeDeviceAgentByUDN(udn);
			// The listener hears of a removal only when a speaker was removed, not when only a
			// server was.
			mAppAgent.onDeviceListChanged(mDefaultGroup.mDeviceAgentList);
		}
	}

	/** Reconnects every speaker and asks each again for its song, name, accounts and volume. */
	public void connectAllDevices() {
		for (DeviceAgent agent : mDefaultGroup.mDeviceAgentList) {
			agent.connect();
			agent.getInfos();
		}
	}

	public void exit() {
		// Only the selected speaker and the speaker agents are dropped; servers, the selected
		// server and the UPnP binding stay.
		mSelectDeviceAgent = null;
		mDefaultGroup.clearDeviceAgents();
	}

	public DeviceAgent getSelectDeviceAgent() {
		return mSelectDeviceAgent;
	}

	public void setSelectDeviceAgent(DeviceAgent agent) {
		mSelectDeviceAgent = agent;
	}

	public Device getSelectServerDevice() {
		return mSelectServerDevice;
	}

	public void setSelectServerDevice(Device device) {
		mSelectServerDevice = device;
	}

	public DeviceAgent getDeviceAgentByUDN(String udn) {
		return mDefaultGroup.getDeviceAgentByUDN(udn);
	}

	/** Signs in; "ok" on success, else a message to show. */
	public String login(String username, String password) {
		// The response is returned by the call, so the sign-in request is finished when this line
		// returns.
		String response = LapsuleAPIAgent.login(username, password);
		try {
			mUser = new YueTingUser(response);
			mContext.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString(AppConstants.PREFS_USER_KEY, response).commit();
			return "ok";
		} catch (Exception e) {
			// A null response or one with a known error marker gives the generic failure text; any
			// other unparsable response is shown as it came.
			if (response == null || response.contains(YueTingUser.ERROR_NON_FIELD_ERRORS)
					|| response.contains(YueTingUser.ERROR_CREDENTIALS)) {
				return mContext.getString(R.string.login_fail);
			}
			return response;
		}
	}

	/** Signs out; "ok" when the server answers with no body, else a message to show. */
	public String logout() {
		String response = LapsuleAPIAgent.logout(mUser);
		// Any non-empty body counts as failure and keeps the user signed in locally; a null or
		// empty body counts as success.
		if (!TextUtils.isEmpty(response)) {
			return mContext.getString(R.string.logout_fail);
		}
		mUser = null;
		mContext.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.remove(AppConstants.PREFS_USER_KEY).commit();
		return "ok";
	}

	public void BrowserServer(Device device, Container container, BrowseActionCallback.BrowseUICallBack callback) {
		// A device without ContentDirectory is skipped, and the callback then never hears
		// anything.
		Service service = device.findService(new UDAServiceId("ContentDirectory"));
		if (service != null) {
			executeUPNPAction(new BrowseActionCallback(service, container, callback));
		}
	}

	/** Seeks the speaker's track to relTime, "HH:MM:SS". */
	public void deviceSeek(Device device, String relTime) {
		Service service = device.findService(new UDAServiceId("AVTransport"));
		// Devices without a Seek action are skipped; a failed seek is ignored by the empty failure
		// override.
		if (service != null && service.getAction("Seek") != null) {
			executeUPNPAction(new Seek(service, relTime) {
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				}
			});
		}
	}

	public void executeUPNPAction(ActionCallback callback) {
		if (mUpnpService != null) {
			mUpnpService.getControlPoint().execute(callback);
		}
	}

	/**
	 * What the agents report, on their reader threads, to the application.
	 */
	public interface AppAgent {
		void receiveSongInfo(DeviceAgent agent, YueTingSongInfoItem item);

		void receiveUserInfos(DeviceAgent agent, HashMap<String, YueTingUserInfoItem> userList);

		void receiveUpdateInfo(DeviceAgent agent, YueTingUpdateInfo info);

		void receiveFavInfo(DeviceAgent agent, ArrayList<YueTingFavItem> favList);

		void receiveDefaultChannel(DeviceAgent agent, ArrayList<YueTingFavItem> defaultItem);

		void receiveAlarmInfo(DeviceAgent agent, ArrayList<YueTingAlarmItem> alarmList);

		void receiveSetVolume(DeviceAgent agent, int vol);

		void receiveGetVolume(DeviceAgent agent, int vol);

		void receiveSongQueue(DeviceAgent agent, ArrayList<YueTingItemV2> queue);

		void receiveDeviceName(DeviceAgent agent, String name);

		/**
		 * Receives the group's own list, called on the main thread from addDevice and
		 * removeDevice.
		 */
		void onDeviceListChanged(ArrayList<DeviceAgent> deviceAgentList);

		void receivePlayList(DeviceAgent agent, ArrayList<YueTingPlaylistItem> list);

		void onUpdateRomDownloaded();

		void onUpdateRomFinished();

		void onUpdateRomFail();

		void onLineinOn();

		void onLineinOff();

		void receiveQueueMode(int mode);

		/**
		 * Names that isSpeaker compares with each device's manufacturer by exact equality.
		 */
		String[] getManufactures();

		String getLapsuleAuthString();
	}
}
