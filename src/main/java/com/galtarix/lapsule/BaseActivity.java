package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

/**
 * The base of the app's screens: it registers the screen's Handler with the application under the
 * screen's class name, so that the application's relays reach it, and removes it when the screen
 * goes away. When a new instance of a screen replaces an old one (Intent.FLAG_ACTIVITY_CLEAR_TOP),
 * the old one's late onDestroy leaves the new registration in place.
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final HashMap<String, BaseActivity> sRegistered = new HashMap<String, BaseActivity>();

	protected final String TAG = getClass().getSimpleName();
	protected LapsuleApplication mApp;

	public abstract Handler getHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mApp = LapsuleApplication.getInstance();
		super.onCreate(savedInstanceState);
		String name = getClass().getName();
		sRegistered.put(name, this);
		mApp.addHandler(name, getHandler());
	}

	@Override
	protected void onDestroy() {
		String name = getClass().getName();
		if (sRegistered.get(name) == this) {
			sRegistered.remove(name);
			mApp.removeHandler(name);
		}
		super.onDestroy();
	}
}
