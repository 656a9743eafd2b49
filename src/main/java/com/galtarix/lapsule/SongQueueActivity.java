/*
 * Hosts SongQueueFragment in R.id.fragment_frame and owns a title bar whose title and left and
 * right buttons the fragment can set through the public setters. getHandler exposes mHandler, and
 * a MSG_RECEIVE_DATA (10) message sent to it makes the activity call the fragment's receiveData on
 * that handler's thread.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * 播放队列
 */
public class SongQueueActivity extends BaseActivity {

	private TextView mTitleTextView;

	private TextView mLeftTextView;

	private TextView mRightTextView;
	
	/**
	 * Kept so the handler reaches the same fragment instance that was committed.
	 */
	private SongQueueFragment mSongQueueFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_activity);
		
		this.mSongQueueFragment = new SongQueueFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, mSongQueueFragment)
				.commitAllowingStateLoss();
		
		this.initUI();
	}

	public void initUI() {
		this.mTitleTextView = (TextView)this.findViewById(R.id.titleTextView);
		this.mLeftTextView = (TextView)this.findViewById(R.id.leftText);
		this.mRightTextView = (TextView)this.findViewById(R.id.rightText);
	}

	public void setTitleText(String str) {
		this.mTitleTextView.setText(str);
	}

	public void setLeftBtnText(String str) {
		this.mLeftTextView.setText(str);
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		this.mLeftTextView.setOnClickListener(listener);
	}

	public void setRightBtnText(String str) {
		this.mRightTextView.setText(str);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		this.mRightTextView.setOnClickListener(listener);
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	private static final int MSG_RECEIVE_DATA = 10;
	/**
	 * Set by a field initializer while the activity is constructed, so getHandler returns it even
	 * though it is declared below.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RECEIVE_DATA:
				// Messages with any other what value are ignored.
				mSongQueueFragment.receiveData();
				break;
			default:
				break;
			}
		}
	}; 

}
