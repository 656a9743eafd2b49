/*
 * Shows the detail screen for the device whose UDN arrives in the "udn_key" extra, by placing a
 * DeviceDetailFragment built around that DeviceAgent into the settings frame. The title and a
 * right-side text button live in the activity, and the fragment can set them through the public
 * setters. getHandler exposes mHandler, whose RECEIVE_USER_INFOS and RECEIVE_ALARM_INFO refresh the
 * account list or the alarm view when those fragments are present.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;

public class DeviceDetailActivity extends BaseActivity{
	private TextView mTitleTextView;
	private TextView mRightTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		String udn = getIntent().getStringExtra(DeviceAgent.UDN_KEY);
		
		// mApp is an inherited field; the agent is looked up by UDN and handed to the fragment's
		// constructor.
		DeviceAgent agent = mApp.getDeviceAgentByUDN(udn);
		
		DeviceDetailFragment fragment = new DeviceDetailFragment(agent);
		
		// The tag is what updateAlarmInfos uses later to find this fragment. A recreated activity
		// gets its fragments back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.setting_frame, fragment, DeviceDetailFragment.TAG)
			.commitAllowingStateLoss();
		}
		
		// initUI needs the layout set above to find the title views.
		initUI();
	}
	
	public void initUI() {
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mRightTextView = (TextView) findViewById(R.id.rightText);
        
		setTitleText(getString(R.string.setting));
    }
	
	public void setTitleText(String title){
		mTitleTextView.setText(title);
	}
	
	public void setRightBtnText(String text){
		mRightTextView.setText(text);
	}
	
	public void setRightClickListener(View.OnClickListener onClick){
		mRightTextView.setOnClickListener(onClick);
	}
	
	/**
	 * Hides the right text instead of removing its listener; showRightClickListener makes it
	 * visible again.
	 */
	public void cancelRightClickListener() {
		mRightTextView.setVisibility(View.GONE);
	}
	
	public void showRightClickListener() {
		mRightTextView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public Handler getHandler(){
		return mHandler;
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The base handling runs first, then the message is dispatched; both cases look up their
			// fragment by tag and do nothing if it is absent.
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case MessageEvents.RECEIVE_USER_INFOS:
				updateUserInfos();
				break;
			case MessageEvents.RECEIVE_ALARM_INFO:
				updateAlarmInfos();
				break;
			default:
				break;
			}
		}
	};
	
	private void updateUserInfos(){
        
        AccountListFragment aListFragment = (AccountListFragment) getSupportFragmentManager().findFragmentByTag(AccountListFragment.TAG);
        if(aListFragment != null){
        	aListFragment.updateAccounts();
        }
    }
	
	private void updateAlarmInfos(){
		DeviceDetailFragment fragment = (DeviceDetailFragment) getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.TAG);
        if(fragment != null){
        	fragment.updateAlarmView();
        }
	}
}
