/*
 * Stand-in for Broadcom's Cooee library (com.broadcom.cooee, a native SDK that no registry
 * serves). Instead of encoding the credentials in Wi-Fi frames, each send puts them in one JSON
 * datagram to the provisioning group 239.77.0.1:18864 on the interface named by the system
 * property "stubs.interface" (default "lo"), then waits the packet interval. The speaker answers
 * the app's UDP listener, not this class.
 */
package com.broadcom.cooee;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public class Cooee {

	private static int packetIntervalMs = 20;

	public static void SetPacketInterval(int ms) {
		packetIntervalMs = ms;
	}

	public static void send(String ssid, String password, int localIp) {
		MulticastSocket socket = null;
		try {
			NetworkInterface nif = NetworkInterface.getByName(System.getProperty("stubs.interface", "lo"));
			socket = new MulticastSocket(new InetSocketAddress(nif.getInetAddresses().nextElement(), 0));
			socket.setNetworkInterface(nif);
			byte[] data = new JSONObject().put("type", "cooee").put("ssid", ssid).put("password", password)
					.put("ip", localIp).toString().getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.77.0.1"), 18864));
			Thread.sleep(packetIntervalMs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
