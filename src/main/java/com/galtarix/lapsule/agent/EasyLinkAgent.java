/*
 * Configures a device's Wi-Fi through SCLibrary. The constructor initializes the library, attaches
 * MsgHandler to receive results, and keys FileOps with the phone's Wi-Fi MAC. startConfig stores
 * the credentials in SCParams, sets fixed timing values, waits for a Wi-Fi IP, loads the PIN, SSID
 * and password, and calls rtk_sc_start. MsgHandler later stops the run and reports either timeout
 * or success. exit drops the callback, shuts the library down and clears the stored credentials.
 */
package com.galtarix.lapsule.agent;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.realtek.simpleconfig.FileOps;
import com.realtek.simpleconfig.SCParams;
import com.realtek.simpleconfiglib.SCLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EasyLinkAgent extends AbstractEasyLinkAgent {

	private SCLibrary SCLib;
	private FileOps fileOps;

	private EasyLinkCallBack mCallback;

	public EasyLinkAgent(Context context,EasyLinkCallBack callback){
		SCLib = new SCLibrary();
		fileOps = new FileOps();
		mCallback = callback;
		
		SCLib.rtk_sc_init();
		// Attached before any start so that result messages reach MsgHandler. The Handler binds to
		// the Looper of the thread that runs this constructor.
		SCLib.TreadMsgHandler = new MsgHandler();

		SCLib.WifiInit(context);
		String wifiMac = SCLib.WifiGetMacStr();
		fileOps.SetKey(wifiMac);
		fileOps.UpgradeSsidPasswdFile();
	}
	
	@Override
	public void exit() {
		mCallback = null;
		SCLib.rtk_sc_exit();

		SCParams.ConnectedSSID = null;
		SCParams.ConnectedPasswd = null;
	}


	@Override
	public void startConfig(String ssid, String password, int localIP) {
		// A null or empty SSID means there is no Wi-Fi, so this reports onNoWifiError and starts
		// nothing.
		if (TextUtils.isEmpty(ssid)) {
			if (mCallback != null) {
				mCallback.onNoWifiError();
			}
			return;
		}

		SCParams.ConnectedSSID = ssid;
		SCParams.ConnectedPasswd = password;

		String setting;

		boolean old_mode = false;

		// Each setting is a fixed non-empty string, so every parse below always runs. For example,
		// TotalConfigTimeMs becomes 120000.
		setting = "120000";
		if (setting != null && setting.length() > 0) {
			SCLibrary.TotalConfigTimeMs = Integer.parseInt(setting);
		}

		setting = "0";
		if (setting != null && setting.length() > 0) {
			SCLibrary.OldModeConfigTimeMs = Integer.parseInt(setting);
		}

		setting = "1";
		if (setting != null && setting.length() > 0) {
			SCLibrary.ProfileSendRounds = (byte) Integer.parseInt(setting);
		}

		setting = "1000";
		if (setting != null && setting.length() > 0) {
			SCLibrary.ProfileSendTimeIntervalMs = Integer.parseInt(setting);
		}

		setting = "0";
		if (setting != null && setting.length() > 0) {
			SCLibrary.PacketSendTimeIntervalMs = Integer.parseInt(setting);
		}

		// One specific device model overrides the packet interval with 10.
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
				&& Build.MODEL.equalsIgnoreCase("G9008"))
			SCLibrary.PacketSendTimeIntervalMs = 10;

		setting = "1";
		if (setting != null && setting.length() > 0) {
			SCLibrary.EachPacketSendCounts = (byte) Integer.parseInt(setting);
		}

		// get wifi ip
		int wifiIP = SCLib.WifiGetIpInt();
		// Polls up to 10 more times, 300 ms apart, so a missing IP gets about 3 seconds before
		// onNoWifiError.
		int connect_count = 10;
		while (connect_count > 0 && (wifiIP == 0)) {
			wifiIP = SCLib.WifiGetIpInt();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connect_count--;
		}
		
		if (wifiIP == 0) {
			if (mCallback != null) {
				mCallback.onNoWifiError();
			}
			return;
		}

		// set pin, ssid and password
		SCLib.rtk_sc_reset();
		SCLib.rtk_sc_set_default_pin("57289961");
		SCLib.rtk_sc_set_pin(null);
		if (!old_mode) {
			SCLib.rtk_sc_set_ssid(SCParams.ConnectedSSID);
		} else {
			SCLib.rtk_sc_set_ssid("");
		}

		// On a secured network, a null password aborts with onPasswordError. An open network sends
		// an empty password instead.
		if (!SCParams.IsOpenNetwork) {
			if (SCParams.ConnectedPasswd == null) {
				if (mCallback != null) {
					mCallback.onPasswordError();
				}
				return;
			}
			SCLib.rtk_sc_set_password(SCParams.ConnectedPasswd);
		} else {
			SCLib.rtk_sc_set_password("");
		}

		SCLib.rtk_sc_start();
	}

	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String device_ip;
			switch (msg.what) {
			// -1 ends the run as a timeout and 0 as a connected device. Other codes are ignored.
			case -1:
				SCLib.rtk_sc_stop();
				if (mCallback != null) {
					mCallback.onConfigTimeout();
				}
				break;
			case 0:
				SCLib.rtk_sc_stop();
				List<HashMap<String, Object>> InfoList = new ArrayList<HashMap<String, Object>>();
				SCLib.rtk_sc_get_connected_sta_info(InfoList);
				// Reads the IP of the first connected station that the library put into InfoList.
				device_ip = InfoList.get(0).get("IP").toString();
				
				if (mCallback != null) {
					mCallback.onConfigSuccess();
				}
				break;
			default:
				break;
			}
		}
	}

}
