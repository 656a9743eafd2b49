/*
 * Shows a device-search screen while the application looks for playback devices. Each start asks
 * LapsuleApplication to search and runs a circular progress animation that fills from 0 to 1. When
 * the animation finishes, the hosting DeviceListActivity is told to show its device list, so the
 * screen lasts for a fixed time rather than until a device is found. Countly session calls are
 * paired with onStart and onStop.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.galtarix.ui.HoloCircularProgressBar;

import ly.count.android.api.Countly;

public class SearchFragment extends Fragment {
	private HoloCircularProgressBar mHoloCircularProgressBar;
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * Length in milliseconds of one fill of the progress ring.
	 */
	private static final int INTERNAL_TIME = 800;
	
	private LapsuleApplication mApp;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		initUI(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		mApp = LapsuleApplication.getInstance();			
		// The search starts on every onStart, so returning to the screen searches again and
		// replays the animation.
		mApp.searchDevices();
		startSearchUI();
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		// The animator exists only after the first onStart, hence the null check.
		if(mProgressBarAnimator!=null){
			// Without its listener the cancel does not end in onAnimationEnd, which would switch to the
			// device list while the screen is away; onStart makes a new animator.
			mProgressBarAnimator.removeAllListeners();
			mProgressBarAnimator.cancel();
		}
	}

	private void initUI(View view){
		mHoloCircularProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.holoCircularProgressBar);
	}
	
	private void startSearchUI(){
		// Progress is reset so that each run fills from empty.
		mHoloCircularProgressBar.setProgress(0f);
		animate(mHoloCircularProgressBar, null, 1f, INTERNAL_TIME);
	}
	
	private void animate(final HoloCircularProgressBar progressBar,final Animator.AnimatorListener listener,final float progress,final int duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);
		// Four repeats give five 800 ms runs, about 4 seconds in all before onAnimationEnd.
		mProgressBarAnimator.setRepeatCount(4);
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The fragment may be detached or hosted elsewhere, so the device list is shown
				// only inside DeviceListActivity.
				Activity activity = getActivity();
				if(activity!=null && activity instanceof DeviceListActivity){
					((DeviceListActivity)activity).showDeviceListFragment();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		mProgressBarAnimator.start();
	}
}
