/*
 * Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves: the listener that
 * PgyUpdateManager tells, and the helpers it offers to read the answer and fetch the package.
 */
package com.pgyersdk.update;

import android.app.Activity;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** Reads the update service's answer: {"versionName","versionCode","downloadURL","releaseNote"}. */
	public static AppBean getAppBeanFromString(String result) {
		try {
			JSONObject json = new JSONObject(result);
			return new AppBean(json.optString("versionName"), json.optInt("versionCode"),
					json.optString("downloadURL"), json.optString("releaseNote"));
		} catch (JSONException e) {
			return null;
		}
	}

	/** Downloads the package into the app's cache folder, off the UI thread. */
	public static void startDownloadTask(Activity activity, final String downloadURL) {
		final File file = new File(activity.getExternalCacheDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(downloadURL).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "pgy-download").start();
	}
}
