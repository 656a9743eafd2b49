/*
 * Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves: it asks the update
 * service (UPDATE_URL, whose host the run points at the web stand-in) for the newest version and
 * compares its versionCode with the app's own.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PgyUpdateManager {

	public static final String UPDATE_URL = "http://www.pgyer.com/apiv2/app/check";

	public static void register(final Activity activity, final UpdateManagerListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final String packageName = activity.getPackageName();
		int code = 0;
		try {
			code = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int versionCode = code;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					InputStream in = new URL(UPDATE_URL + "?package=" + packageName).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					in.close();
					result = out.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String answer = result;
				int newest = 0;
				try {
					newest = new JSONObject(answer).optInt("versionCode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean newer = newest > versionCode;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (newer) {
							listener.onUpdateAvailable(answer);
						} else {
							listener.onNoUpdateAvailable();
						}
					}
				});
			}
		}, "pgy-update").start();
	}
}
