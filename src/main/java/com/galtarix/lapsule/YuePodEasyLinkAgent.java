/*
 * Runs Wi-Fi provisioning through an EasylinkBroadcastReceiver and passes its progress events on
 * to an EasyLinkCallBack. The constructor sets the receiver up with the activity's Application,
 * startConfig starts a timed send, and exit stops it and tears it down.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.text.TextUtils;

import com.bravevan.library.smartlink.EasylinkBroadcastReceiver;
import com.bravevan.library.smartlink.OnLinkingListener;
import com.galtarix.lapsule.agent.AbstractEasyLinkAgent;

public class YuePodEasyLinkAgent extends AbstractEasyLinkAgent{
	
	private EasylinkBroadcastReceiver easylinkCast = new EasylinkBroadcastReceiver();
	private Activity mContext;
	private EasyLinkCallBack mCallback;
	

	public YuePodEasyLinkAgent(Activity context, EasyLinkCallBack callback) {
		mContext = context;
		mCallback = callback;
		// Uses the same Application object that exit passes to onDestroy.
		easylinkCast.onCreate(mContext.getApplication());

	}

	@Override
	public void exit() {
		easylinkCast.onStopEasylink();
		easylinkCast.onDestroy(mContext.getApplication());

	}

	@Override
	public void startConfig(String name, String password, int localIP) {
		// An empty network name reports a missing Wi-Fi error and sends nothing. localIP is never
		// used.
		if (TextUtils.isEmpty(name)) {
			if (mCallback != null) {
				mCallback.onNoWifiError();							
			}
		}else {
			// Only the password goes to the receiver, and the timeout is 60 * 1000 = 60000 ms.
			easylinkCast.onStartEasylink(password, 60 * 1000, new OnLinkingListener() {
				
				@Override
				public void onTimeout() {
					if (mCallback != null) {
						mCallback.onConfigTimeout();							
					}								

				}

				@Override
				public void onStop() {
					if (mCallback != null) {
						mCallback.onConfigStop();							
					}								

				}

				@Override
				public void onStart() {
					if (mCallback != null) {
						mCallback.onConfigStart();							
					}								

				}

				@Override
				public void onSending(int currentDuration, int maxDuration) {
					if (mCallback != null) {
						mCallback.onSending(currentDuration, maxDuration);							
					}								

				}

				@Override
				public void onSendFailure(Exception e) {
					// The exception is dropped, so the callback learns only that the send failed.
					if (mCallback != null) {
						mCallback.onConfigFail();							
					}
				}

				@Override
				public void onLinkCompleted(String baseIpString, String uuid) {
					// baseIpString and uuid are not passed on, so success carries no device
					// details.
					if (mCallback != null) {
						mCallback.onConfigSuccess();							
					}								
				}
			});
		}
	}



}
