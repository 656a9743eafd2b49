/*
 * Shows the now-playing screen for the selected playback device: a compact player bar, a large
 * header with cover art and a spinning disc, and a seek bar with position and duration text.
 * updateView pushes each new song description into the views, and the click handlers forward
 * transport commands (toggle, skip, rate, queue mode) to the selected device agent. The device's
 * playback position is polled over UPnP AVTransport through mHandler, and between polls a
 * one-second ticker advances a local position estimate. mCurrentPosition and mMediaDuration are
 * shared by the poll callback, the ticker, the seek listener and resetSongInfoView, all of which
 * run on the main thread.
 */
package com.galtarix.lapsule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingSongInfoItem;
import com.galtarix.ui.HoloCircularProgressBar;
import com.galtarix.utils.BitmapLoader;
import com.galtarix.utils.ImageUtil;
import com.galtarix.utils.Utils;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;

public class PlayerViewFragment extends Fragment implements View.OnClickListener{
	
private View mPlayerBar;
	
	/**************top **********/
	private ImageView mPlayerbackgroundView;
	private ImageView mAlbumImageView;
	private ImageView mPlayBtn;
	private TextView mSongNameTextView;
	private TextView mSongArtistTextView;
	private TextView mServiceNameView;
	private TextView mChannelNameView;
	/***********bar************/
	private TextView mSongNameView;
	private TextView mArtistView;
	private ImageView mQueueModeView;
	private ImageView mRateView;
	private ImageView mQueueView;
	private View mNextView;
	private View mPrefixView;
	private View mTitleView;
	
	/**************Center***********/
	private ImageView mSongImageView;
	private View mNextBtn;
	private ImageView mPlayView;
	private SeekBar mPositionSeekBar;
	private HoloCircularProgressBar mSongProgressBar;
	private TextView mPositionText;
	private TextView mDurationText;
	
	private AnimationDrawable mAnimationDrawable;
	private YueTingSongInfoItem mSongInfoItem;
	/**
	 * Track length in seconds, taken from the last position poll; it is the divisor for seek-bar
	 * percentages and the multiplier when a seek percentage is turned back into seconds.
	 */
	private int mMediaDuration = 1;
	
	private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
	
    //0 loop 1 one 2 shuffle
	private int mQueueMode;
	
	/**
	 * Last known play state; setRotateDiskStatus compares against it, and the progress ticker only
	 * advances the position while it is true.
	 */
	private boolean mIsPlay = false;
	
	/**
	 * True while the current item is a radio stream; prefix, queue-mode and queue-list clicks are
	 * refused with a toast in that case.
	 */
	private boolean mRadio = true;
	
	private final int UPDATE_PROGRESS = 0;
	private final int GET_PROGRESS = 1;
	
	/**
	 * Estimated elapsed seconds of the current track, overwritten by each poll and incremented
	 * once per second by the ticker while playing; zero means no position is known yet.
	 */
	private float mCurrentPosition;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_info_view, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The poll and the ticker end with the view; the next initView starts the poll again, and
		// its first position the ticker.
		mHandler.removeCallbacksAndMessages(null);
		mCurrentPosition = 0.0f;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsPlay = false;
	}


	private void initView(View view) {
		mPlayerBar = view.findViewById(R.id.playerBar);
		
		mPlayerbackgroundView =  (ImageView) view.findViewById(R.id.backgroundView);
		mAlbumImageView =  (ImageView) view.findViewById(R.id.albumImageView);
		mPlayBtn = (ImageView) view.findViewById(R.id.playBtn);
		mSongNameTextView = (TextView) view.findViewById(R.id.songNameTextView);
		mSongArtistTextView = (TextView) view.findViewById(R.id.songArtistTextView);
		mServiceNameView = (TextView) view.findViewById(R.id.serviceNameView);
		mChannelNameView = (TextView) view.findViewById(R.id.channelNameView);
		
		
		mSongNameView = (TextView)view.findViewById(R.id.songNameView);
		mArtistView = (TextView)view.findViewById(R.id.artistView);
		mQueueModeView = (ImageView)view.findViewById(R.id.queueModeView);
		mRateView = (ImageView)view.findViewById(R.id.rateView);
		mQueueView = (ImageView)view.findViewById(R.id.queueView);
		mNextView =  view.findViewById(R.id.playNextBtn);
		mPrefixView = view.findViewById(R.id.playPrefixBtn);
		mTitleView = view.findViewById(R.id.titleView);
		
		mSongImageView =  (ImageView) view.findViewById(R.id.songImageView);
		mNextBtn =  view.findViewById(R.id.nextImageView);
		mPlayView =  (ImageView) view.findViewById(R.id.playImageView);
		mPositionSeekBar = (SeekBar)view.findViewById(R.id.positionSeekBar);
		mSongProgressBar = (HoloCircularProgressBar)view.findViewById(R.id.songProgressBar);
		mPositionText =  (TextView) view.findViewById(R.id.positionText);
		mDurationText =  (TextView) view.findViewById(R.id.durationText);
		
		// The title view starts hidden so that setPlayerBarAlpha can fade it in; before API 14
		// there is no setAlpha, so it is hidden with GONE instead.
		if(Build.VERSION.SDK_INT < 14){
			mTitleView.setVisibility(View.GONE);
		}else{
			mTitleView.setAlpha(0);
		}
		
		mPlayBtn.setOnClickListener(this);
		mQueueModeView.setOnClickListener(this);
		mRateView.setOnClickListener(this);
		mQueueView.setOnClickListener(this);
		mNextView.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mPlayView.setOnClickListener(this);
		mPrefixView.setOnClickListener(this);
		
		mPositionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
					int position = seekbar.getProgress();
					position = position*mMediaDuration/100;
					mCurrentPosition = (float)position;
					Device device = LapsuleApplication.getInstance().getSelectDeviceAgent().mDevice;
					LapsuleApplication.getInstance().mLapsuleAgent.deviceSeek(device, Utils.secToTime(position));
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		mAlbumImageView.setImageResource(R.drawable.player_pan);	
		// The rotation animation is loaded once here and reused by setRotateDiskStatus for every
		// start and stop of the disc.
		mRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.logo_rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		mRotateAnimation.setInterpolator(lin);
		
		// Starts the self-rescheduling position poll; each GET_PROGRESS message queues the next
		// one.
		mHandler.sendEmptyMessage(GET_PROGRESS);
		
	}
	
	/**
	 * Applies a song description to every view; a null item is ignored. Line-in state is applied
	 * first because it can reset the views, and the play state, like flag and radio/queue labels
	 * follow.
	 */
	public void updateView(YueTingSongInfoItem info){
		if(info!=null){
			mSongInfoItem = info;
			setLineinOn(info.isLinein());
			BitmapLoader loader = new BitmapLoader(new BitmapLoader.BitmapLoaderCallBack() {
				
				@Override
				public void callback(Bitmap b, String url) {
					if(b!=null){
						mSongImageView.setImageBitmap(b);
						mPlayerbackgroundView.setImageBitmap(b);
						b = ImageUtil.round(b, Math.min(b.getWidth(), b.getHeight()), Color.BLACK);
						mAlbumImageView.setImageBitmap(b);
					}
				}
			});
			if(!TextUtils.isEmpty(info.mCoverUrl)){
				// Requests a 180 dp square image, e.g. 360 px on a screen with density 2.0.
				int iconsize = (int) (180 * getResources().getDisplayMetrics().density);
				loader.loadImage(AppConstants.ALBUM_CACHE_DIR, info.mCoverUrl,iconsize,iconsize);
			}else{
				mSongImageView.setImageResource(R.drawable.cover_default);
				mPlayerbackgroundView.setImageResource(R.drawable.cover_default);
				mAlbumImageView.setImageBitmap(null);
			}
			
			mSongNameTextView.setText(info.mTitle);
			mSongArtistTextView.setText(info.mArtistName);
			
			mSongNameView.setText(info.mTitle);
			mArtistView.setText(info.mArtistName);
			
			setRotateDiskStatus(info.isPlay());
			
			if(info.isLike()){
				mRateView.setSelected(true);
			}else{
				mRateView.setSelected(false);
			}
			setIsRadio(info);
		}
	}
	
	/**
	 * Changes icons and the animation only when the play state really changes, so repeated updates
	 * with the same state don't restart the rotation.
	 */
	private void setRotateDiskStatus(boolean isPlay){
		synchronized (this) {
			if(mIsPlay != isPlay){
				mIsPlay = isPlay;
				if(isPlay){
					mPlayBtn.setImageResource(R.drawable.player_pause);
					mPlayView.setImageResource(R.drawable.player_pause);
					mAlbumImageView.startAnimation(mRotateAnimation);
				}
				else {
					mPlayBtn.setImageResource(R.drawable.player_play);
					mPlayView.setImageResource(R.drawable.player_play);
					mAlbumImageView.clearAnimation();
				}
			}
		}
	}
	
	private Animation mRotateAnimation;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.playImageView:
			toggle();
			break;
		case R.id.nextImageView:
			next();
			break;
		case R.id.playBtn:
			toggle();
			break;
		case R.id.playPrefixBtn:
			if(!mRadio){
				prefix();
			}else{
				Toast.makeText(getActivity(), R.string.can_not_prefix, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.playNextBtn:
			next();
			break;
		// Cycles loop → one → shuffle → loop, e.g. mode 2 sends (2+1)%3 = 0. The field itself is
		// not changed here; it follows the device through updateQueueMode on the next updateView.
		case R.id.queueModeView:
			if(!mRadio){
				setQueueMode((mQueueMode + 1)%3);
			}else{
				Toast.makeText(getActivity(), R.string.can_not_queue, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rateView:
			// A missing song item counts as not liked, so the click rates.
			if(mSongInfoItem!= null && mSongInfoItem.isLike()){
				unrate();
			}else{
			   rate();
			}
			break;
		case R.id.queueView:
			if(!mRadio){
				getQueue();
			}else{
				Toast.makeText(getActivity(), R.string.can_not_queue, Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}
	
	private void toggle(){
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().toggle();
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The highlight is set before the device check, so it changes whether or not a device is
	 * selected.
	 */
	private void rate(){
		mRateView.setSelected(true);
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().rate();
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void unrate(){
		mRateView.setSelected(false);
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().unrate();
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void ban(){
		resetSongInfoView();
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().ban();
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setQueueMode(int mode){
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().setQueueMode(mode);
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getQueue(){
		Intent intent = new Intent(getActivity(), SongQueueActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Clears the song views first so "loading" is shown until updateView delivers the next song
	 * from the device.
	 */
	private void next(){
		resetSongInfoView();
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().skip();
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void prefix(){
		resetSongInfoView();
		if(LapsuleApplication.getInstance().getSelectDeviceAgent()!=null){
			LapsuleApplication.getInstance().getSelectDeviceAgent().prefix();
		}else{
			Toast.makeText(getActivity(), R.string.no_connect_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the screen to an empty loading state. Zeroing mCurrentPosition and removing pending
	 * UPDATE_PROGRESS messages stops the ticker, and the next poll that reports a non-zero
	 * position starts it again.
	 */
	public void resetSongInfoView(){
		mCurrentPosition = 0.0f;
		mMediaDuration = 0;
		mHandler.removeMessages(UPDATE_PROGRESS);
		mSongNameTextView.setText(R.string.loading);
		mSongArtistTextView.setText("");
		mServiceNameView.setText("");
		mChannelNameView.setText("");
		
		mSongNameView.setText(R.string.loading);
		mArtistView.setText("");
		
		mSongProgressBar.setProgress(0);
		mPositionSeekBar.setProgress(0);
		
		mSongImageView.setImageResource(R.drawable.cover_default);
		mPlayerbackgroundView.setImageResource(R.drawable.cover_default);
		mAlbumImageView.setImageBitmap(null);
		
		mPositionText.setText(R.string.default_time);
		mDurationText.setText(R.string.default_time);
	}
	
	/**
	 * Line-in playback cannot be controlled from here, so every transport, rate and queue control
	 * is disabled and the song views are reset while it is on.
	 */
	public void setLineinOn(boolean isTurnOn){	
		mPlayBtn.setEnabled(!isTurnOn);
		mPlayView.setEnabled(!isTurnOn);
		mRateView.setEnabled(!isTurnOn);
		mPrefixView.setEnabled(!isTurnOn);
		mNextView.setEnabled(!isTurnOn);
		mNextBtn.setEnabled(!isTurnOn);
		mQueueModeView.setEnabled(!isTurnOn);
		mRateView.setEnabled(!isTurnOn);
		mQueueView.setEnabled(!isTurnOn);
		
		if(isTurnOn){
			resetSongInfoView();
			mServiceNameView.setText(R.string.linein_play);
		}else{
			mServiceNameView.setText("");
		}
	}
	
	/**
	 * Radio items show service and program names; queue items show the queue mode icon and a
	 * 1-based position, e.g. mQueueIndex 2 with mQueueNum 10 gives "3/10", or nothing when the
	 * queue is empty.
	 */
	public void setIsRadio(YueTingSongInfoItem info){
		mRadio = info.isRadio();
		if(info.isRadio()){
			mServiceNameView.setText(info.mServiceName);
    		mChannelNameView.setText(info.mProgramName);
		}else{
			updateQueueMode(info.mQueueMode);
			mServiceNameView.setText(R.string.song_queue);
			if(info.mQueueNum>0){
		    	mChannelNameView.setText(new StringBuilder(String.valueOf(String.valueOf(info.mQueueIndex+1))).append("/").append(String.valueOf(info.mQueueNum)).toString());
		    }else{
		    	mChannelNameView.setText("");
		    }
		}
	}
	
	/**
	 * Any value outside 0–2 shows the loop icon, but the raw value is still stored and later fed
	 * into the (mode + 1) % 3 cycle in onClick.
	 */
	public void updateQueueMode(int mode){
		mQueueMode = mode;
		if(mode == YueTingSongInfoItem.QUEUE_MODE_CYCLE){
			mQueueModeView.setImageResource(R.drawable.queue_loop);
		}else if(YueTingSongInfoItem.QUEUE_MODE_SINGLE == mode){
			mQueueModeView.setImageResource(R.drawable.queue_one);
		}else if(YueTingSongInfoItem.QUEUE_MODE_RANDOM == mode){
			mQueueModeView.setImageResource(R.drawable.queue_shuffle);
		}else{
			mQueueModeView.setImageResource(R.drawable.queue_loop);
		}
	}
	
	/**
	 * Drives two loops: GET_PROGRESS asks the device for its position and reschedules itself, and
	 * UPDATE_PROGRESS repaints the seek bar and position text every second from the local
	 * estimate.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PROGRESS:{
				if(LapsuleApplication.getInstance().getSelectDeviceAgent() != null){					
					Device device = LapsuleApplication.getInstance().getSelectDeviceAgent().mDevice;
					if(device != null) {
						Service avts = device.findService(new UDAServiceId("AVTransport"));
						if(avts != null && avts.getAction("GetPositionInfo") != null){
							// The UPnP reply arrives off the main thread, so the view and field
							// updates are posted to the UI thread; when the fragment is detached
							// the reply is dropped.
							ActionCallback getpositionInfo = new GetPositionInfo(avts) {
								
								@Override
								public void received(ActionInvocation invocation, PositionInfo positionInfo) {
									if(getActivity()!=null){
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												mMediaDuration = (int) positionInfo.getTrackDurationSeconds();
												// substring(3) drops the first three characters of
												// the formatted time before it is displayed.
												mDurationText.setText(Utils.secToTime(mMediaDuration).substring(3));
												long position = positionInfo.getTrackElapsedSeconds();
												// The per-second ticker is started only on the first
												// non-zero position after a reset, so later polls
												// don't queue extra tickers.
												if(mCurrentPosition == 0.0f && position > 0){
													// a ticker still queued from before the reset goes first
													mHandler.removeMessages(UPDATE_PROGRESS);
													mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
												}
												mCurrentPosition = position;
												// Position as a percentage of duration, e.g. 60 s of
												// 240 s gives 25.
												mPositionSeekBar.setProgress((int) (mCurrentPosition/mMediaDuration*100));
												// The shown position is capped at the duration, so
												// the ticker running past the end does not show a
												// time beyond the track length.
												mPositionText.setText(Utils.secToTime((long)Math.min(mCurrentPosition, mMediaDuration)).substring(3));
											}
										});
									}
								}
								
								@Override
								public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
								}
							};
							LapsuleApplication.getInstance().mLapsuleAgent.executeUPNPAction(getpositionInfo);
						}
					}
				}
				
				// Polls every 2 seconds until a position is known, then every 10 seconds, with the
				// ticker filling the gaps. The message is rescheduled right away, before the
				// asynchronous reply arrives.
				if(mCurrentPosition == 0.0f){
					mHandler.sendEmptyMessageDelayed(GET_PROGRESS, 2000);
				}else{
					mHandler.sendEmptyMessageDelayed(GET_PROGRESS, 10000);
				}
			}
				break;
			case UPDATE_PROGRESS:
				mPositionSeekBar.setProgress((int) (mCurrentPosition/mMediaDuration*100));
				mPositionText.setText(Utils.secToTime((long)Math.min(mCurrentPosition, mMediaDuration)).substring(3));
				if(mIsPlay){
					mCurrentPosition = mCurrentPosition + 1;
				}
				// The ticker always reschedules itself; resetSongInfoView and onDestroyView remove it.
				mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
				break;
			default:
				break;
			}
			
		}
	};
	
	private int getIntLength(String length){
		if(TextUtils.isEmpty(length)){
			return 0;
		}
		int seconds = 0;
	    String [] lengthes = length.split(":");		    
		try {
			if(lengthes.length == 3){
				seconds = seconds+Integer.parseInt(lengthes[0])*60*60;
				seconds = seconds+Integer.parseInt(lengthes[1])*60;
				seconds = seconds+Integer.parseInt(lengthes[2]);
			}else if(lengthes.length == 2){
				seconds = seconds+Integer.parseInt(lengthes[0])*60;
				seconds = seconds+Integer.parseInt(lengthes[1]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return seconds;
	}
	
	private void getMediaDuration(){
		Device device = LapsuleApplication.getInstance().getSelectDeviceAgent().mDevice;
		if(device != null) {
			Service avts = device.findService(new UDAServiceId("AVTransport"));
			if(avts != null && avts.getAction("GetMediaInfo") != null){
				ActionCallback getMediaInfo = new GetMediaInfo(avts) {
					@Override
					public void received(ActionInvocation invocation,
							MediaInfo mediaInfo) {
						invocation.getAction();
						String str = mediaInfo.getMediaDuration();
						Log.e("test", str);
					}
					
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						defaultMsg.getBytes();
						
					}
					
					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						invocation.getAction();
					}
				};
				LapsuleApplication.getInstance().mLapsuleAgent.executeUPNPAction(getMediaInfo);
			}
		}
	}
	
	public boolean hidePlayerInfoView(){
		return false;
	}
	
	public void showPlayerInfoView(){
		
	}
	
	/**
	 * INVISIBLE keeps the bar's layout space, unlike the GONE used by setPlayerBarAlpha.
	 */
	public void hidePlayerBar(){
		mPlayerBar.setVisibility(View.INVISIBLE);
	}
	
	public void showPlayerBar(){
		mPlayerBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Cross-fades the bar and the title: the title gets 1 − alpha, and below 0.5 only the title is
	 * visible, e.g. alpha 0.3 hides the bar and shows the title at 0.7. Before API 14 only the
	 * visibility switch is applied.
	 */
	public void setPlayerBarAlpha(float alpha){
		if(Build.VERSION.SDK_INT >= 14){
			mPlayerBar.setAlpha(alpha);
			mTitleView.setAlpha(1.0f-alpha);
		}
		if(alpha < 0.5){
			mPlayerBar.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
		}else{
			mPlayerBar.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.INVISIBLE);
		}
	}
}
