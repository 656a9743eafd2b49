/*
 * Hosts SettingFragment in R.id.setting_frame and owns the title bar. Its setters let fragments
 * shown in that frame change the title and the right-hand button's text and click handler.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class SettingActivity extends BaseActivity {
	
	private TextView mTitleTextView;
	
	private TextView mRightTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		// 替换界面为Fragment
		SettingFragment newFragment = new SettingFragment();
		// The commit runs after onCreate returns, so initUI has found the title views before the
		// fragment's onResume calls the setters.
		getSupportFragmentManager().beginTransaction().replace(R.id.setting_frame, newFragment, SettingFragment.TAG)
				.commitAllowingStateLoss();
		// 初始化头部元素
		initUI();
	}

	public void initUI() {
		this.mTitleTextView = (TextView)this.findViewById(R.id.titleTextView);
		this.mRightTextView = (TextView)this.findViewById(R.id.rightText);
		this.setTitleText(this.getString(R.string.setting));
	}

	public void setTitleText(String str) {
		this.mTitleTextView.setText(str);
	}

	public void setRightBtnText(String str) {
		this.mRightTextView.setText(str);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		this.mRightTextView.setOnClickListener(listener);
	}

	@Override
	public Handler getHandler() {
		return null;
	}

}
