package com.galtarix.lapsule.agent;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Each call opens a new socket to IPAddress:PORT, sends one text command and returns one reply
 * line. All state is static, so the instance setters affect every caller.
 */
public class SocketUtils {
	private static String IPAddress = "192.168.8.8";

	private static int PORT = 8723;

	private static Socket socket = null;

	private static BufferedReader in = null;

	private static PrintWriter out = null;

	private static String content = "janedoe";

	public void setIPAddress(String ipAddress) {
		IPAddress = ipAddress;
	}

	public void setPort(int port) {
		PORT = port;
	}

	/**
	 * Fields are separated by spaces, so an ssid or password with a space adds extra fields.
	 */
	public static void changeApMode(String ssid, String pwd) {
		String msg = "AP " + ssid + " " + pwd;
		String rst = sendPostMessage(msg);
		System.out.println(">>>" + rst);
	}

	public static void changeStaMode(String ssid, String pwd) {
		String msg = "STA " + ssid + " " + pwd;
		String rst = sendPostMessage(msg);
		System.out.println(">>>" + rst);
	}

	public static String sendPostMessage(String msg) {

		Log.w("sendPostMessage", "---------------sendPostMessage" + msg);

		// Nothing from an earlier call is kept: a failed connect or read gives null.
		socket = null;
		content = null;
		try {
			socket = new Socket(IPAddress, PORT);
			// A reply line that does not come within a second counts as a failed read attempt.
			socket.setSoTimeout(1000);
			in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream())), true);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// When no socket could be created, returns null.
		if (socket == null) {
			return content;
		}

		if (socket.isConnected()) {
			if (!socket.isOutputShutdown()) {
				Log.w("sendPostMessage",
						"------sent out ok---------sendPostMessage" + msg);
				out.print(msg);
				out.flush();
			}
		}

		int i = 10; // up to 10 read attempts, sleeping before each

		while (i-- > 0) {

			try {
				Thread.sleep(100);

				if (socket.isClosed())
					continue;

				if (!socket.isConnected())
					continue;

				if (socket.isInputShutdown())
					continue;

				// If every attempt hits end of stream or times out, null is returned.
				if ((content = in.readLine()) != null) {
					Log.w("content is", "content is " + content);
				} else {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			break;
		}

		try {

			// Closed on every path that got a socket.
			socket.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return content;

	}
}
