package com.galtarix.lapsule.agent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * Waits on UDP port PORT for a speaker's "configured" datagram after the Wi-Fi credentials were
 * sent, then reports success. It gives up after TIMEOUT_MS, reporting a timeout.
 */
public class UdpHelper implements Runnable {

	public static final int PORT = 18866;
	static final int TIMEOUT_MS = 60000;

	private final AbstractEasyLinkAgent.EasyLinkCallBack mCallBack;

	public UdpHelper(AbstractEasyLinkAgent.EasyLinkCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new java.net.InetSocketAddress(PORT));
			socket.setSoTimeout(TIMEOUT_MS);
			byte[] buf = new byte[512];
			socket.receive(new DatagramPacket(buf, buf.length));
			if (mCallBack != null) {
				mCallBack.onConfigSuccess();
			}
		} catch (SocketTimeoutException e) {
			if (mCallBack != null) {
				mCallBack.onConfigTimeout();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mCallBack != null) {
				mCallBack.onConfigFail();
			}
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
