/*
 * Hosts the login flow: it sets the layout, places a LoginFragment in fragment_frame, and offers
 * setters so fragments can change the title and the right-hand text and its click action.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class LoginActivity extends BaseActivity {

	private TextView mTitleTextView;
	private TextView mRightTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_login);
		initUI();
	}

	private void initUI() {
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mRightTextView = (TextView) findViewById(R.id.rightText);

		LoginFragment fragment = new LoginFragment();
		// commitAllowingStateLoss avoids an exception if the activity's state has already been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commitAllowingStateLoss();
	}

	public void setTitleText(String str) {
		mTitleTextView.setText(str);
	}

	public void setRightBtnText(String str) {
		mRightTextView.setText(str);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		mRightTextView.setOnClickListener(listener);
	}

	@Override
	public Handler getHandler() {
		// This screen exposes no Handler, so getHandler returns null.
		return null;
	}

}
