/*
 * Help screen for connecting a device. The buy button opens a web page in an external viewer. The
 * next button checks the selected device agent: without internet, it opens SetDeviceWifiActivity
 * with the device UDN; with internet, it simply finishes. With no selected agent, it warns and
 * lets the user try again.
 */
package com.galtarix.lapsule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;

public class ConnectDeviceActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitleTextView;
	private Button mBuyBtn;
	private Button mNextBtn;
	private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_device_help);
		initView();
	}
	
	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mBuyBtn = (Button) findViewById(R.id.buyBtn);
		mNextBtn = (Button) findViewById(R.id.nextBtn);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mTitleTextView.setText(R.string.connect_device_title);
		
		mBuyBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
	}
	
	@Override
	public Handler getHandler() {
		// This screen supplies no Handler.
		return null;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.buyBtn:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.devicestore.example/sale"));
			startActivity(intent);
			break;
		case R.id.nextBtn:
			toSetDeviceWifi();
			break;
		}
	}

	private void toSetDeviceWifi() {
		// The progress bar is shown and the button disabled against repeated taps. Only the
		// no-agent path restores them, since every other path finishes the activity.
		mProgressBar.setVisibility(View.VISIBLE);
		mNextBtn.setEnabled(false);
		DeviceAgent agent = LapsuleApplication.getInstance()
				.getSelectDeviceAgent();
		if (agent != null) {
			if (!agent.isInternet()) {
				// jump to set device wifi
				Intent intent = new Intent(ConnectDeviceActivity.this,
						SetDeviceWifiActivity.class);
				// The device UDN is passed under the extra key "udn_key".
				intent.putExtra(DeviceAgent.UDN_KEY,
						DeviceAgent.getDeviceUDN(agent.mDevice));
				startActivity(intent);
				finish();
			}else{
				// connect ok
				finish();
			}
		}else{
			// Without a selected agent the screen stays open, so the user can tap Next again.
			Toast.makeText(ConnectDeviceActivity.this, R.string.connect_device_waring, Toast.LENGTH_SHORT).show();
			mProgressBar.setVisibility(View.GONE);
			mNextBtn.setEnabled(true);
		}
	}
}
