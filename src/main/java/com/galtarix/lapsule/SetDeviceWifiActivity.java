/*
 * Lets the user pick one of the Wi-Fi networks a device reports and send it that network with a
 * password. onCreate finds the DeviceAgent from the "udn_key" extra, turns on the phone's Wi-Fi,
 * wires the views and starts a list fetch. getWifiInfos and setDeviceWifi each run their device
 * call on the ThreadPoolWrap pool and report back through runOnUiThread. Spinner positions line up
 * with mWifiInfoList because mSsidList is built from that list in the same order.
 */
package com.galtarix.lapsule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingWifiInfo;
import com.galtarix.utils.ThreadPoolWrap;
import com.galtarix.utils.Utils;
import com.galtarix.utils.WifiAdmin;

import java.util.ArrayList;

public class SetDeviceWifiActivity extends BaseActivity {
	
	private TextView mTitleTextView;
	
	private TextView mTitleRightText;
	
	/**
	 * Shows the decoded SSIDs; its selected position is used directly as an index into
	 * mWifiInfoList.
	 */
	private Spinner mSsidText;
	
	private TextView mPasswordText;
	
	private View mSubmitButton;
	
	private ProgressBar mProgressBar;
	
	/**
	 * Null when no agent matches the UDN; both background tasks check for that.
	 */
	private DeviceAgent mDeviceAgent;
	
	private WifiAdmin mWifiAdmin;
	
	/**
	 * Written on a worker thread and read by the submit listener on the UI thread; null until the
	 * first fetch returns a list.
	 */
	private ArrayList<YueTingWifiInfo> mWifiInfoList;
	private ArrayList<String> mSsidList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_device_wifi);
		String udn = this.getIntent().getStringExtra(DeviceAgent.UDN_KEY);
		this.mDeviceAgent = mApp.getDeviceAgentByUDN(udn);
		this.mWifiAdmin = new WifiAdmin(this);
		this.mWifiAdmin.openWifi();
		this.initView();
		this.getWifiInfos();
	}

	@Override
	public Handler getHandler() {
		// Returns null, so this activity offers no message handler.
		return null;
	}

	private void initView() {
		this.mTitleTextView = (TextView)this.findViewById(R.id.titleTextView);
		this.mTitleTextView.setText(R.string.set_device_wifi_title);
		this.mTitleRightText = (TextView)this.findViewById(R.id.rightText);
		this.mTitleRightText.setText(R.string.reflash);
		this.mTitleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getWifiInfos();
			}
		});
		
		this.mSsidText = (Spinner)this.findViewById(R.id.ssidText);
		this.mPasswordText = (TextView)this.findViewById(R.id.passwordText);
		this.mProgressBar = (ProgressBar)this.findViewById(R.id.listProgressBar);
		this.mSubmitButton = this.findViewById(R.id.submitButton);
		this.mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mSsidText.getSelectedItemPosition();
				// Clicks are ignored before any list has arrived, or when nothing is selected and
				// the position is -1.
				if (mWifiInfoList != null && position >= 0 && mWifiInfoList.size() > position) {
					setDeviceWifi(mWifiInfoList.get(position), mPasswordText.getEditableText().toString());
				}
			}
		});
	}
	
	private void getWifiInfos() {
		// Refresh stays disabled until the fetch ends, so two fetches can't overlap; both result
		// branches turn it back on.
		this.mTitleRightText.setClickable(false);
		this.mProgressBar.setVisibility(View.VISIBLE);
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// The new list takes mWifiInfoList's place on the UI thread, with the adapter, so a
				// submit never indexes a list other than the one shown.
				ArrayList<YueTingWifiInfo> wifiInfoList = mWifiInfoList;
				if (mDeviceAgent != null) {
					// With a null agent mWifiInfoList keeps its earlier value, so a refresh then
					// shows the previous list again.
					wifiInfoList = mDeviceAgent.getDeviceWifiList();
				}
				if (wifiInfoList != null) {
					final ArrayList<YueTingWifiInfo> shownList = wifiInfoList;
					mSsidList = new ArrayList<String>();
					for (int i = 0; i < wifiInfoList.size(); i++) {
						// Only the displayed name is decoded; setDeviceWifi later sends the
						// undecoded mSsid from the same entry.
						mSsidList.add(Utils.hexToString(wifiInfoList.get(i).mSsid));
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWifiInfoList = shownList;
							mProgressBar.setVisibility(View.INVISIBLE);
							mTitleRightText.setClickable(true);
							// Each refresh replaces the adapter, which resets the spinner
							// selection.
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetDeviceWifiActivity.this, R.layout.wifi_item, mSsidList);
							mSsidText.setAdapter(adapter);
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setVisibility(View.INVISIBLE);
							mTitleRightText.setClickable(true);
							Toast.makeText(SetDeviceWifiActivity.this, R.string.set_device_get_wifi_list_fail, Toast.LENGTH_SHORT).show();;
						}
					});
				}
			}
		});
	}
	
	private void setDeviceWifi(final YueTingWifiInfo wifiInfo,final String password) {
		this.mProgressBar.setVisibility(View.VISIBLE);
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {

			@Override
			public void run() {
				// setDeviceWifi hex-encodes the typed password itself, and sends none for a network
				// whose mAuth is "NONE".
				// A null agent counts as failure and shows set_wifi_fail, the same as a false
				// return from the device.
				if (mDeviceAgent != null && mDeviceAgent.setDeviceWifi(wifiInfo.mSsid, wifiInfo.mChannel,wifiInfo.mAuth, wifiInfo.mEncry, password, wifiInfo.mExtch)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SetDeviceWifiActivity.this, R.string.set_wifi_ok, Toast.LENGTH_SHORT).show();
							mProgressBar.setVisibility(View.INVISIBLE);
							// On success the app opens DeviceListActivity and finishes this one,
							// so Back does not return here.
							Intent intent = new Intent(SetDeviceWifiActivity.this, DeviceListActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SetDeviceWifiActivity.this, R.string.set_wifi_fail, Toast.LENGTH_SHORT).show();
							mProgressBar.setVisibility(View.INVISIBLE);
						}
					});
				
				}
			}
		});
	}
	
}
