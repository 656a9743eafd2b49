package com.galtarix.lapsule.server;

import android.app.Activity;
import android.content.Context;

import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import org.json.JSONObject;

/**
 * The app-update check at start: it reads the newest build from the release feed
 * (AppConstants.FIR_UPDATE, whose "version" is the build number) and writes "yes" or "no" under
 * "needupdate" in the "update_data" preferences, which the About screen reads.
 */
public class UpdateUtils {

	public static final String PREFS_UPDATE = "update_data";
	public static final String KEY_NEED_UPDATE = "needupdate";

	private final Context mContext;

	public UpdateUtils(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	public void checkAppUpdate() {
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					String response = new HttpClient().doGet(AppConstants.FIR_UPDATE, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
					int newest = Integer.parseInt(new JSONObject(response).getString("version").trim());
					int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					mContext.getSharedPreferences(PREFS_UPDATE, Context.MODE_PRIVATE).edit()
							.putString(KEY_NEED_UPDATE, newest > current ? "yes" : "no").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
