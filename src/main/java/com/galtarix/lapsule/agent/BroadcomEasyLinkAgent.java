/*
 * Sends Wi-Fi credentials with the Cooee library from a background loop, while a separate thread
 * waits for the device's UDP reply. startConfig sets mSending, starts the listener and then spawns a
 * sender that repeats Cooee.send until exit clears mSending and releases the multicast lock. Because mSending stays true while sending,
 * repeated startConfig calls return without doing anything.
 */
package com.galtarix.lapsule.agent;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.broadcom.cooee.Cooee;

public class BroadcomEasyLinkAgent extends AbstractEasyLinkAgent {

	private EasyLinkCallBack mCallback;
	private volatile boolean mSending = false;
	private Context mContext;
	private WifiManager.MulticastLock multicastLock;

	public BroadcomEasyLinkAgent(Context context,
			EasyLinkCallBack callback) {
		this.mCallback = callback;
		mContext = context;
	}

	@Override
	public void exit() {
		mSending = false;
		mCallback = null;
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
	}

	@Override
	public void startConfig(final String ssid,
			final String password, final int localIp) {
		// A second call while already sending would start a duplicate listener and sender, so it
		// returns early.
		if (mSending) {
			return;
		}
		mSending = true;
		startUDPListen();
		Cooee.SetPacketInterval(20);
		// keep sending until exit() is called
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mSending) {
					Cooee.send(ssid, password, localIp);
				}
			}
		}).start();
	}

	// Listen for the UDP reply of the device
	private void startUDPListen() {
		// The lock stays held while the reply is awaited; exit releases it.
		allowMulticast();
		UdpHelper udphelper = new UdpHelper(mCallback);
		Thread tReceived = new Thread(udphelper);
		tReceived.start();
	}

	// allow multicast
	private void allowMulticast() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}

}
