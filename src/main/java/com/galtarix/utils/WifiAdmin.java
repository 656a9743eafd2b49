/*
 * Gets the system Wi-Fi manager through the application context and turns Wi-Fi on only when it is
 * off.
 */
package com.galtarix.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/** Switches the phone's Wi-Fi on. */
public class WifiAdmin {

	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}
}
