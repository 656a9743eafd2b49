/*
 * Stand-in for Realtek's SimpleConfig library (com.realtek.simpleconfiglib, a native SDK that no
 * registry serves). Instead of encoding the profile in Wi-Fi frames, it sends the SSID, password
 * and PIN as one JSON datagram to the provisioning group PROVISION_GROUP:PROVISION_PORT on the
 * interface named by the system property "stubs.interface" (default "lo"), repeating every
 * ProfileSendTimeIntervalMs. A speaker that takes the profile answers to the sender with
 * {"ip": its address}: then TreadMsgHandler gets what 0; after TotalConfigTimeMs, what -1.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

public class SCLibrary {

	public static final String PROVISION_GROUP = "239.77.0.1";
	public static final int PROVISION_PORT = 18864;

	public static int TotalConfigTimeMs = 120000;
	public static int OldModeConfigTimeMs;
	public static byte ProfileSendRounds = 1;
	public static int ProfileSendTimeIntervalMs = 1000;
	public static int PacketSendTimeIntervalMs;
	public static byte EachPacketSendCounts = 1;

	public Handler TreadMsgHandler;

	private WifiManager wifiManager;
	private String pin;
	private String ssid;
	private String password;
	private volatile boolean running;
	private volatile String connectedIp;

	public void rtk_sc_init() {
	}

	public void rtk_sc_exit() {
		running = false;
	}

	public void WifiInit(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public String WifiGetMacStr() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public int WifiGetIpInt() {
		return wifiManager.getConnectionInfo().getIpAddress();
	}

	public void rtk_sc_reset() {
		pin = null;
		ssid = null;
		password = null;
		connectedIp = null;
	}

	public void rtk_sc_set_default_pin(String defaultPin) {
		if (pin == null) {
			pin = defaultPin;
		}
	}

	public void rtk_sc_set_pin(String newPin) {
		if (newPin != null) {
			pin = newPin;
		}
	}

	public void rtk_sc_set_ssid(String value) {
		ssid = value;
	}

	public void rtk_sc_set_password(String value) {
		password = value;
	}

	public void rtk_sc_start() {
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}, "simpleconfig").start();
	}

	public void rtk_sc_stop() {
		running = false;
	}

	public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> info) {
		if (connectedIp != null) {
			HashMap<String, Object> station = new HashMap<String, Object>();
			station.put("IP", connectedIp);
			info.add(station);
		}
	}

	private void send() {
		MulticastSocket socket = null;
		long end = System.currentTimeMillis() + TotalConfigTimeMs;
		try {
			NetworkInterface nif = NetworkInterface.getByName(System.getProperty("stubs.interface", "lo"));
			socket = new MulticastSocket(new InetSocketAddress(nif.getInetAddresses().nextElement(), 0));
			socket.setNetworkInterface(nif);
			byte[] data = new JSONObject().put("type", "simpleconfig").put("ssid", ssid)
					.put("password", password).put("pin", pin).toString().getBytes("UTF-8");
			byte[] buf = new byte[512];
			while (running && System.currentTimeMillis() < end) {
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(PROVISION_GROUP), PROVISION_PORT));
				socket.setSoTimeout(Math.max(1, ProfileSendTimeIntervalMs));
				try {
					DatagramPacket answer = new DatagramPacket(buf, buf.length);
					socket.receive(answer);
					connectedIp = new JSONObject(new String(answer.getData(), 0, answer.getLength(), "UTF-8")).getString("ip");
					report(0);
					return;
				} catch (SocketTimeoutException e) {
					// no answer yet: send the profile again
				}
			}
			if (running) {
				report(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			report(-1);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private void report(int what) {
		if (TreadMsgHandler != null) {
			TreadMsgHandler.sendEmptyMessage(what);
		}
	}
}
