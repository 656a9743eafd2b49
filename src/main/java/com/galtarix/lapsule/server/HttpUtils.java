package com.galtarix.lapsule.server;

import com.galtarix.lapsule.LapsuleApplication;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.constants.AppConstants;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The speaker's HTTP commands on port 80: POST http://<speaker>:80/cgi-bin/<command>, form fields
 * in the body, the answer text trimmed. Screens construct one for a speaker (or set a full path)
 * on a worker thread and then call the static methods on that same thread; a static call on a
 * thread that named no speaker goes to the selected speaker.
 */
public class HttpUtils {

	private static final ThreadLocal<DeviceAgent> sAgent = new ThreadLocal<DeviceAgent>();
	private static final ThreadLocal<String> sPath = new ThreadLocal<String>();
	private static final List<String[]> sTransfers = Collections.synchronizedList(new ArrayList<String[]>());

	private final DeviceAgent mAgent;

	public HttpUtils() {
		mAgent = null;
	}

	public HttpUtils(DeviceAgent agent) {
		mAgent = agent;
		sAgent.set(agent);
	}

	/** The full URL that the next sendPostMessage(Map, …) or sendMusicToWifiAudio on this thread posts to. */
	public void setPath(String url) {
		sPath.set(url);
	}

	private static String cgiUrl(DeviceAgent agent, String command) {
		if (agent == null) {
			agent = sAgent.get() != null ? sAgent.get() : LapsuleApplication.getInstance().getSelectDeviceAgent();
		}
		if (agent == null) {
			return null;
		}
		return "http://" + DeviceAgent.getDeviceIP(agent.mDevice) + ":80/cgi-bin/" + command;
	}

	/** Runs a command with no arguments; the answer, or null when the speaker can't be reached. */
	public static String sendPostMessage(String command) {
		return post(cgiUrl(null, command), null, "UTF-8");
	}

	/** Posts the form fields to the path set on this thread. */
	public static String sendPostMessage(Map<String, String> params, String encoding) {
		return post(sPath.get(), params, encoding);
	}

	/** Asks the speaker to fetch songUrl onto its SD card as fileName (path set on this thread). */
	public static void sendMusicToWifiAudio(String fileName, String songUrl) {
		Map<String, String> params = new java.util.LinkedHashMap<String, String>();
		params.put("name", fileName);
		params.put("url", songUrl);
		String answer = post(sPath.get(), params, "UTF-8");
		sTransfers.add(new String[] {fileName, answer == null ? "fail" : answer});
	}

	/** The songs sent with sendMusicToWifiAudio in this run, with the speaker's answer, newest last. */
	public static List<String[]> getTransfers() {
		synchronized (sTransfers) {
			return new ArrayList<String[]>(sTransfers);
		}
	}

	/** Whether the speaker's SD card holds the song, named with or without its extension. */
	public boolean MusicExist(String fileName) {
		String answer = post(cgiUrl(mAgent, "app_get_music_list"), null, "UTF-8");
		try {
			JSONArray songs = new JSONArray(answer);
			for (int i = 0; i < songs.length(); i++) {
				String name = songs.getJSONObject(i).getString("name");
				int dot = name.lastIndexOf('.');
				if (name.equals(fileName) || (dot > 0 && name.substring(0, dot).equals(fileName))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void sendStartUpdateInfoToCgi() {
		post(cgiUrl(mAgent, "app_start_update"), null, "UTF-8");
	}

	/** Sets the sleep timer, in seconds; 0 cancels it. */
	public void sendTimerToWifiAudio(String seconds) {
		post(cgiUrl(mAgent, "app_set_timer"), Collections.singletonMap("timer", seconds), "UTF-8");
	}

	/** Sets the speaker's clock, in seconds since the epoch. */
	public void sendDateToWifiAudio(String seconds) {
		post(cgiUrl(mAgent, "app_time_set_clock"), Collections.singletonMap("time", seconds), "UTF-8");
	}

	private static String post(String url, Map<String, String> params, String encoding) {
		if (url == null) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(entry.getValue(), encoding));
				}
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
			connection.setReadTimeout(AppConstants.READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(encoding));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				answer.write(buf, 0, len);
			}
			in.close();
			return answer.toString(encoding).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
