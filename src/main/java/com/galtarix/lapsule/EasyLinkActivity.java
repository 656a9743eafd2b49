/*
 * Guides the user through three screens to send the phone's current Wi‑Fi name and password to a
 * device, then waits for the device to report back. The title-bar next button moves from step one
 * (password entry) to step two (instructions) and then to step three. Step three starts the agent
 * chosen in onCreate from the "type" extra and arms a one-minute timeout message. The agent
 * answers through the EasyLinkCallBack methods, and each ending path exits the agent, cancels the
 * pending timeout, and then either returns to step one or opens the device list.
 */
package com.galtarix.lapsule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.AbstractEasyLinkAgent;
import com.galtarix.lapsule.agent.BroadcomEasyLinkAgent;
import com.galtarix.lapsule.agent.EasyLinkAgent;

public class EasyLinkActivity extends BaseActivity implements AbstractEasyLinkAgent.EasyLinkCallBack{
	public static final String TYPE_KEY = "type";
	public static final int TYPE_YUEPOD = 0;
	public static final int TYPE_M1 = 1;
	public static final int TYPE_M2 = 2;
	/**
	 * 60 * 1000 = 60000 milliseconds is the delay given to sendEmptyMessageDelayed, so the timeout
	 * fires one minute after step three starts.
	 */
	private static final int TIMEOUT_SECOND = 60 * 1000;
	private static final int MSG_TIMEOUT = 0;
	private TextView mTitleTextView;
	private ImageButton mTitleRightBtn;
	private TextView mStep1Text;
	private TextView mStep2Text;
	private TextView mStep3Text;
	private TextView mPasswordText;
	private ImageView mToastImageView;
	private ProgressBar mProgressBar;
	private WifiStateReceiver mWifiStateReceiver;
	private View mWifiModeWarning;
	private String mSsid;
	private int mType = TYPE_M1;
	private AbstractEasyLinkAgent mEasyAgent;
	/**
	 * Runs on the thread that created the activity, so the timeout branch can touch views
	 * directly. Every agent callback that ends the attempt removes this message, so it only fires
	 * when the agent has reported nothing within the delay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_TIMEOUT:
				mEasyAgent.exit();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(EasyLinkActivity.this, R.string.set_device_wifi_fail, Toast.LENGTH_SHORT).show();
				toFirstStep();
				break;
			}
		}	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easy_link);
		initView();
		// Must run after initView because it writes to the step-one text, the password field and
		// the title button.
		updateNetworkInfo();

		mWifiStateReceiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiStateReceiver, filter);

		// A missing extra falls back to TYPE_M1. Both TYPE_YUEPOD and TYPE_M1 get an
		// EasyLinkAgent, and only TYPE_M2 uses the Broadcom agent.
		mType = getIntent().getIntExtra(TYPE_KEY, TYPE_M1);
		if (mType == TYPE_YUEPOD) {
			mEasyAgent = new EasyLinkAgent(this, this);
		} else if (mType == TYPE_M1) {
			mEasyAgent = new EasyLinkAgent(this, this);
		} else if (mType == TYPE_M2) {
			mEasyAgent = new BroadcomEasyLinkAgent(this, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The agent is also told to exit and the timeout
		// is dropped, so an attempt still running stops when the screen goes away.
		unregisterReceiver(mWifiStateReceiver);
		mEasyAgent.exit();
		mHandler.removeMessages(MSG_TIMEOUT);
	}

	private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mTitleTextView.setText(R.string.set_device_wifi_title);

		mTitleRightBtn = (ImageButton) findViewById(R.id.rightImageBtn);
		mStep1Text = (TextView) findViewById(R.id.step1Text);
		mStep2Text = (TextView) findViewById(R.id.step2Text);
		mStep3Text = (TextView) findViewById(R.id.step3Text);

		mPasswordText = (EditText) findViewById(R.id.passwordText);
		mToastImageView = (ImageView) findViewById(R.id.toastImageView);
		mProgressBar = (ProgressBar) findViewById(R.id.listProgressBar);
		mWifiModeWarning = findViewById(R.id.wifiModeWaring);
		
		mTitleRightBtn.setImageResource(R.drawable.actionbar_next_btn);
		mTitleRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only step one shows mStep1Text, so its visibility tells which step the click is
				// on. The button is hidden on step three, so no further click comes until
				// toFirstStep shows it again.
				if (mStep1Text.getVisibility() == View.VISIBLE) {
					// Go to second step
					toSecondStep();
				}else{
					// Go to third step
					toThirdStep();
				}
			}
		});
	}
	
	/**
	 * Restores the password screen after a failure or timeout; the next button is shown again
	 * because toThirdStep hid it.
	 */
	private void toFirstStep(){
		mStep1Text.setVisibility(View.VISIBLE);
		mPasswordText.setVisibility(View.VISIBLE);
		mWifiModeWarning.setVisibility(View.VISIBLE);
		mTitleRightBtn.setVisibility(View.VISIBLE);

		mStep2Text.setVisibility(View.GONE);
		mToastImageView.setVisibility(View.GONE);

		mStep3Text.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void toSecondStep(){
		InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hides the keyboard before the password field goes away.
		inputmanger.hideSoftInputFromWindow(mPasswordText.getWindowToken(),0); 
		
		mStep1Text.setVisibility(View.GONE);
		mPasswordText.setVisibility(View.GONE);
		mWifiModeWarning.setVisibility(View.GONE);
	  
		mStep2Text.setVisibility(View.VISIBLE);
		mToastImageView.setVisibility(View.VISIBLE);
		
	    String password = mPasswordText.getEditableText().toString();
	    // Save the password
		SharedPreferences settings = getSharedPreferences("prefs", 0);
		// The password is stored in the "prefs" file with the SSID as its key, so
		// updateNetworkInfo can refill it the next time the phone is on the same network. With no
		// SSID, nothing is saved.
		if(!TextUtils.isEmpty(mSsid))
			settings.edit().putString(mSsid, password).commit();
	}
	
	private void toThirdStep(){
		mStep2Text.setVisibility(View.GONE);
		mToastImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		
		mStep3Text.setVisibility(View.VISIBLE);
		mTitleRightBtn.setVisibility(View.GONE);

		String password = mPasswordText.getEditableText().toString();
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		int ip = info.getIpAddress();
		Log.d(TAG, String.format("ip: 0x%x", ip));
		mEasyAgent.startConfig(mSsid, password, ip);
		// Armed after startConfig, so the handler gives up one minute later unless a callback has
		// removed the message first.
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_SECOND);
	}
	
	private void updateNetworkInfo() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getNetworkId returns -1 when the phone has not joined a network. In that case, or with
		// an empty SSID, step one shows an error and hides the password field and next button, so
		// the flow cannot start.
		if (!TextUtils.isEmpty(wifiInfo.getSSID()) && wifiInfo.getNetworkId() != -1) {
			// getSSID wraps a readable name in double quotes, so "\"HomeNet\"" becomes HomeNet.
			// That value is both the preference key and the name shown in the step-one text.
			String ssid = wifiInfo.getSSID().replace("\"", "");
			mSsid = ssid;
			// Restore the last input password from preferences
			SharedPreferences settings = getSharedPreferences("prefs", 0);
			String password = settings.getString(ssid, "");
			mPasswordText.setText(password);
			mStep1Text.setText(getResources().getString(R.string.easy_link_step1, ssid));
			
			mPasswordText.setVisibility(View.VISIBLE);
			mTitleRightBtn.setVisibility(View.VISIBLE);
		}else{
			mStep1Text.setText(getResources().getString(R.string.easy_link_info_error));
			
			mPasswordText.setVisibility(View.GONE);
			mTitleRightBtn.setVisibility(View.GONE);
		}
	}

	private class WifiStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// Refreshing only on step one keeps a network change from showing the password
				// field and next button again on later steps.
				if (mStep1Text.getVisibility() == View.VISIBLE){
					updateNetworkInfo();
				}
			}
		}
		
	}

	@Override
	public void onSending(int currentDuration, int maxDuration) {

	}

	@Override
	public void onConfigStart() {

	}

	@Override
	public void onConfigStop() {

	}

	@Override
	public void onConfigSuccess() {
		// Posted with runOnUiThread so views and the handler are used on the main thread, whatever
		// thread the agent calls from. Removing MSG_TIMEOUT keeps the failure toast from appearing
		// after the activity has moved on.
		EasyLinkActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mEasyAgent.exit();
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(EasyLinkActivity.this, R.string.set_device_wifi_success, Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(EasyLinkActivity.this, DeviceListActivity.class);   
				intent.putExtra("is_search", true);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing DeviceListActivity forward and drops
				// the activities above it. "is_search" is passed as true here, but not on the
				// timeout path.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);  
	            finish();
			}
		});
	}

	@Override
	public void onConfigFail() {
		EasyLinkActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mEasyAgent.exit();
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(EasyLinkActivity.this, R.string.set_device_wifi_fail, Toast.LENGTH_SHORT).show();
				toFirstStep();
			}
		});
	}
	
	@Override
	public void onConfigTimeout() {
		// A timeout reported by the agent shows no toast and sends the user straight to the device
		// list, without the "is_search" extra.
		EasyLinkActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mEasyAgent.exit();
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressBar.setVisibility(View.GONE);
				Intent intent = new Intent(EasyLinkActivity.this, DeviceListActivity.class);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);  
	            finish();
			}
		});
	}

	@Override
	public void onNoWifiError() {
		EasyLinkActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mEasyAgent.exit();
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(EasyLinkActivity.this, R.string.easylink_error_nowifi, Toast.LENGTH_SHORT).show();
				toFirstStep();
			}
		});
	}

	@Override
	public void onPasswordError() {
		// Back to step one, so the password can be entered again.
		EasyLinkActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mEasyAgent.exit();
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(EasyLinkActivity.this, R.string.easylink_error_password, Toast.LENGTH_SHORT).show();
				toFirstStep();
			}
		});
	}

	@Override
	public Handler getHandler() {
		return null;
	}
}
