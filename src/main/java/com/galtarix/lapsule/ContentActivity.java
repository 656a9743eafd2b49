/*
 * Main screen that hosts the left menu (ServiceFragment), the player bar in a bottom drawer
 * (PlayerViewFragment) and a content frame whose fragment is swapped by switchContent. It
 * registers mHandler with the application under its class name, so other code can post numbered
 * messages that this class routes to the matching fragment: song info, volume, accounts,
 * favourites, play list, line-in and queue mode. Hardware keys are intercepted: Back unwinds the
 * search bar, the drawers and the back stack in turn, and the volume keys go to the selected
 * DeviceAgent. A search typed in the title bar is run after a delay as a ChannelFragmentV2, and
 * onDestroy stops the server, unbinds the agent and kills the process.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingSongInfoItem;
import com.galtarix.lapsule.server.UpdateUtils;
import com.galtarix.lapsule.service.ShakeService;
import com.galtarix.ui.BottomBarDrawerLayout;
import com.galtarix.utils.ThreadPoolWrap;

import ly.count.android.api.Countly;

public class ContentActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Action and extra names for music-service command broadcasts; CMDNAME matches the extra key
	 * that mIntentReceiver reads.
	 */
	public static final String SERVICECMD = "com.android.music.musicservicecommand";
	public static final String CMDNAME = "command";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDSTOP = "stop";
	public static final String CMDPAUSE = "pause";
	public static final String CMDPREVIOUS = "previous";
	public static final String CMDNEXT = "next";
	
	public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
	public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
	public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
	public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";
	
	/**
	 * Code for a deferred search, set well apart from the small numeric codes that mHandler also
	 * handles.
	 */
	private static final int MSG_SEARCH = 999;
	
	private LapsuleApplication mApp;
	private PopupWindow mVoiceWindow;
	private SeekBar mVoiceSeekBar;
		
    private DrawerLayout mDrawerLayout;
    public ServiceFragment mServiceFragment;
    private BottomBarDrawerLayout mBottomDrawerLayout;
    private View mTitleBar;
    private TextView mTitleTextView;
    
    private TextView mTitleLeftText;
	private ImageView mRightBtn;
	private View mMenuIndicator;
	
	private View mSearchLayout,mDeleteBtn;
	private EditText mSearchTextView;
	
	/**
	 * Created in initUI; the bottom-drawer slide listener and the line-in and queue-mode handler
	 * cases call it, so it must exist before those can fire.
	 */
	private PlayerViewFragment mPlayerViewFragment;
	private InputMethodManager mInputManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds this activity to the music stream; the hardware volume keys themselves are
		// redirected to the device in dispatchKeyEvent.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mApp = LapsuleApplication.getInstance();
		
		// The class name is the key; onDestroy removes the handler under the same key.
		mApp.addHandler(this.getClass().getName(), mHandler);
		
		mInputManager = (InputMethodManager)this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initUI();
		
		Intent shakeIntent = new Intent(getApplicationContext(), ShakeService.class);    
		startService(shakeIntent);
		
		checkAppUpdate();
		
		// On every create the device list is opened on top with is_search set, so it is shown
		// before this screen.
		this.startActivity(new Intent(this, DeviceListActivity.class).putExtra("is_search", true));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reconnects all devices on each resume, then refreshes the player bar from whichever
		// device is selected.
		mApp.connectAllDevices();
		updateSongInfo();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Countly session start and stop are paired with onStart and onStop.
		Countly.sharedInstance().onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Teardown order: release the agent, drop the handler, stop the static server if one was
		// started, unbind the agent's service, then end the process.
		mApp.releaseLapsuleAgent();
		
		mApp.removeHandler(this.getClass().getName());
		
		if(LapsuleApplication.server != null){
			LapsuleApplication.server.stop();
		}
		
		mApp = LapsuleApplication.getInstance();
		mApp.mLapsuleAgent.unbindService(getApplicationContext());
		
		// Ends the whole app process once this activity is destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/* handle hardware key events */  
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-up, while volume and menu are handled on key-down; every handled
		// branch returns true and consumes the event, and only the final else gives the event to
		// the default dispatch.
		boolean ret = true;
		
		if(KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()){
			
			// Back closes one layer per press, in this order: the search bar (also clearing the
			// text and hiding the keyboard), the bottom drawer, the left drawer, then one
			// back-stack entry.
			if(mSearchLayout.getVisibility() == View.VISIBLE){
				mSearchLayout.setVisibility(View.GONE);
				mSearchTextView.setText("");
				mInputManager.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
				
			}else if(mBottomDrawerLayout.isDrawerOpen()){
				mBottomDrawerLayout.closeDrawer();
				
			}else if(mDrawerLayout.isDrawerOpen(Gravity.START)){
				mDrawerLayout.closeDrawer(Gravity.START);
				
			}else if(!getSupportFragmentManager().popBackStackImmediate()){
				
				// Once the back stack is empty, any content other than NetMusicFragment is
				// replaced by a NetMusicFragment; only from that fragment does Back ask to confirm
				// exit.
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
				String textName = fragment.getClass().getName();
				if(!(fragment instanceof NetMusicFragment)){
					Log.e("test", textName);
					
					Fragment nextFragment = new NetMusicFragment();
					switchContent(nextFragment, NetMusicFragment.TAG, getString(R.string.net_service));
				
				}else{
					new AlertDialog.Builder(this).setMessage(R.string.is_exit)				
					.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							ContentActivity.this.finish();
						}
					})
					.setNegativeButton(getString(R.string.btn_cancel), null)
					.create().show();
				}
			}
			
		}else if(KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
			// With no selected device the key is still consumed, so the system volume does not
			// change either.
			if(mApp != null ){
				DeviceAgent agent = mApp.getSelectDeviceAgent();
				if(agent != null) {
					agent.increaseVolume();
				}
			}
		}else if(KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
			if(mApp != null ){
				DeviceAgent agent = mApp.getSelectDeviceAgent();
				if(agent != null) {
					agent.decreaseVolume();
				}
			}
		}else if(KeyEvent.KEYCODE_MENU == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
			// menu key is consumed
		}else{
			ret = super.dispatchKeyEvent(event);
        }
		 
		return ret;
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	
	private void initUI(){
		// Views are looked up only after setContentView; the menu indicator and the left title
		// text share one onClick case that toggles the left drawer.
		setContentView(R.layout.content_frame);
		mTitleBar = findViewById(R.id.titlebar);
		mTitleLeftText = (TextView) findViewById(R.id.leftText);
		mRightBtn = (ImageView) findViewById(R.id.rightImageBtn);
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mMenuIndicator = findViewById(R.id.menuIndicator);
		mMenuIndicator.setOnClickListener(this);
		

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mBottomDrawerLayout = (BottomBarDrawerLayout) findViewById(R.id.bottomDrawerLayout);
        // Zero scrim colours mean the bottom drawer does not dim the content behind it.
        mBottomDrawerLayout.setDrawerScrimColor(0);
        mBottomDrawerLayout.setContentScrimColor(0);
        mBottomDrawerLayout.setDrawerListener(new BottomBarDrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// fade the player bar out while the bottom drawer slides open
				float alpha = Math.max(0f, 1.0f - 3*slideOffset);
				// alpha = max(0, 1 - 3 * offset): offset 0.1 gives 0.7, and from offset 1/3 on the
				// bar is fully transparent; the left menu stays locked while sliding.
				mPlayerViewFragment.setPlayerBarAlpha(alpha);
				setMenuEnable(false);
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				setMenuEnable(false);
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				// The left drawer is unlocked again only when the bottom drawer has fully closed.
				setMenuEnable(true);
			}
		});

        mTitleLeftText.setText(R.string.app_name);
        mTitleLeftText.setOnClickListener(this);
        
        mSearchLayout = findViewById(R.id.searchLayout);
        mDeleteBtn = findViewById(R.id.deleteBtn);
        mDeleteBtn.setOnClickListener(this);
        mSearchTextView = (EditText) findViewById(R.id.searchTextView);
        mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				// Any pending search is cancelled and a new one is scheduled one second later, so
				// several search presses within a second run only the last query.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					mHandler.removeMessages(MSG_SEARCH);
					
					Message msg = mHandler.obtainMessage(MSG_SEARCH);
					msg.obj = mSearchTextView.getEditableText().toString();
					mHandler.sendMessageDelayed(msg, 1000);
				}
				// Returning false lets the default editor action handling run as well.
				return false;
			}
		});
        
        mPlayerViewFragment = new PlayerViewFragment();
        // The player bar and the menu go into their own frames; the content frame is filled
        // separately through switchContent.
        getSupportFragmentManager().beginTransaction().replace(R.id.player_frame, mPlayerViewFragment).commitAllowingStateLoss();
        
        mServiceFragment = new ServiceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mServiceFragment).commitAllowingStateLoss();
		
        Fragment fragment = new NetMusicFragment();
		// Starting through switchContent also sets the title text and turns the right button into
		// the search button.
		switchContent(fragment, NetMusicFragment.TAG, getString(R.string.net_service));
        
        View v = getLayoutInflater().inflate(R.layout.voice_bar, null);
        mVoiceSeekBar = (SeekBar) v.findViewById(R.id.voiceSeekBar);
        
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        // The popup is full screen width and 60 dp tall, converted to pixels: at density 2.0 it is
        // 120 px.
        int windowHeight = (int)(60*density);
        
        mVoiceWindow = new PopupWindow(v, windowWidth, windowHeight);
        
        mVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent only when the user releases the thumb, not on every progress
				// change, and the progress value is passed through unchanged.
				final LapsuleApplication app = LapsuleApplication.getInstance();
	            DeviceAgent deviceAgent = app.getSelectDeviceAgent();
	            if (deviceAgent != null) {
	            	deviceAgent.setVolume(seekBar.getProgress());
	            }
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	
	/**
	 * Overload of registerReceiver that listens for the generic command action and the four
	 * specific command actions.
	 */
	private void registerReceiver(){        
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        registerReceiver(mIntentReceiver, commandFilter);
	}
	
	private void unRegisterReceiver() {
    }
	
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
        }
	};
	
	/**
	 * Created during activity construction on the main thread, so messages are handled there;
	 * codes arrive from other components through the handler registered in onCreate.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// DISMISS_WINDOW is posted by RECEIVE_SET_VOICE to hide the volume popup after the delay.
			case DISMISS_WINDOW:
				mVoiceWindow.dismiss();
				break;
				
			case MessageEvents.REFLASH_DEVICE_VIEW:
				if(mServiceFragment != null){
					mServiceFragment.updateListView();
				}
				updateSongInfo();
				break;
				
			case MessageEvents.RECEIVE_SONG_INFO:
				updateSongInfo();
				break;
				
			case MessageEvents.RECEIVE_GET_VOICE:
				DeviceAgent daVolume = mApp.getSelectDeviceAgent();
				if(daVolume != null){
					int volumeChanged = daVolume.mVolume;
				}
				break;
			case MessageEvents.RECEIVE_SET_VOICE:
				DeviceAgent dv = mApp.getSelectDeviceAgent();
				
				if(dv != null){
					// The pending dismiss is removed before a new one is scheduled, so the popup
					// stays up 3 s after the latest volume event: events at 0 s and 2 s hide it at
					// 5 s. With no selected device, nothing is shown.
					mHandler.removeMessages(DISMISS_WINDOW);					
					int currentVolume = dv.mVolume;
					mVoiceSeekBar.setProgress(currentVolume);
					
					mVoiceWindow.update();
					mVoiceWindow.showAsDropDown(mTitleBar);
					mHandler.sendEmptyMessageDelayed(DISMISS_WINDOW, DISMISS_WINDOW_DELAY);
				}				
				break;
				
			case MessageEvents.RECEIVE_USER_INFOS:
				updateUserInfos();
				break;
				
			case MessageEvents.RECEIVE_FAV_INFO:
				updateFavMusic();
				break;
				
			case MessageEvents.RECEIVE_PLAYLIST_INFO:
				updatePlayList();
				break;
				
			case MSG_SEARCH:
				// The search result is a ChannelFragmentV2 whose data URL comes from
				// LapsuleAPIAgent for the query text; SERVICE_ID_SEARCH and a null list are passed
				// with it.
				ChannelFragmentV2 fragment = new ChannelFragmentV2();
		        Bundle bundle = new Bundle();
		        bundle.putString(ChannelFragmentV2.KEY_DATA_URL,
		        		LapsuleAPIAgent.getSearchUrl((String)msg.obj));
		        bundle.putString(ChannelFragmentV2.KEY_SERVICE_ID, AppConstants.SERVICE_ID_SEARCH);
		        bundle.putString(ChannelFragmentV2.KEY_SERVICE_NAME,
		        		getResources().getString(R.string.music_search));
		        bundle.putString(ChannelFragmentV2.KEY_CHANNEL_NAME, (String)msg.obj);
		        bundle.putSerializable(ChannelFragmentV2.KEY_LIST, null);
		        bundle.putBoolean(ChannelFragmentV2.KEY_IS_FROM_FAV, false);
		        fragment.setArguments(bundle);
		        
		        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		        ft.replace(R.id.channelFrame, fragment);
		        // Putting it on the back stack lets Back in dispatchKeyEvent remove the results
		        // with popBackStackImmediate.
		        ft.addToBackStack(null);
		        ft.commitAllowingStateLoss();
		        
				break;
				
			case MessageEvents.RECEIVE_LINEIN_ON:
				mPlayerViewFragment.setLineinOn(true);
				break;
				
			case MessageEvents.RECEIVE_LINEIN_OFF:
				mPlayerViewFragment.setLineinOn(false);
				break;
				
			case MessageEvents.RECEIVE_QUEUE_MODE:
				mPlayerViewFragment.updateQueueMode(msg.arg1);
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * -1 cannot clash with the non-negative codes above; the delay is in milliseconds.
	 */
	private static final int DISMISS_WINDOW = -1;
	private static final int DISMISS_WINDOW_DELAY = 3000;
	private  void updatePlayerView(YueTingSongInfoItem songInfo) {
    	mPlayerViewFragment.updateView(songInfo);
    }

	public void resetSongInfoView() {
		mPlayerViewFragment.resetSongInfoView();
	}

	/**
	 * Resets the player bar when there is no selected device or it has no song info; otherwise it
	 * shows the agent's cached song info.
	 */
	public void updateSongInfo() {
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if(agent == null || agent.mSongInfo == null) {
        	resetSongInfoView();
        }else{        	
            if(agent.mSongInfo != null ) {
                updatePlayerView(agent.mSongInfo);
            }else{
                agent.getSongInfo();
            }
        }
    }
	
	private void updateUserInfos(){
        
        // Each of these update helpers looks up its fragment by the tag given in switchContent and
        // does nothing when that fragment is not currently added.
        AccountListFragment aListFragment = (AccountListFragment) getSupportFragmentManager().findFragmentByTag(AccountListFragment.TAG);
        if(aListFragment != null){
        	aListFragment.updateAccounts();
        }
    }
	
	private void updateFavMusic(){
        
		FavMusicFragment mFavFragment = (FavMusicFragment) getSupportFragmentManager().findFragmentByTag(FavMusicFragment.TAG);
        if(mFavFragment != null){
        	mFavFragment.updateList();
        }
    }
	
	private void updatePlayList(){
        
		PlayListFragment mPlayList = (PlayListFragment) getSupportFragmentManager().findFragmentByTag(PlayListFragment.TAG);
        if(mPlayList != null){
        	mPlayList.updateList();
        }
    }
	
	private void checkAppUpdate() {
		// The update check is delegated to UpdateUtils, which receives this activity.
		UpdateUtils upUtils = new UpdateUtils(this);
		upUtils.checkAppUpdate();
	}
	
	private void checkDeviceNetwork() {
		// The device query runs on a pool thread; the dialog is posted back through mHandler so
		// that it is built on the main thread.
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				final DeviceAgent agent = mApp.getSelectDeviceAgent();
				// Only devices whose manufacturer is "Lapsule" are checked; the dialog's Set
				// button opens EasyLinkActivity with a "type" extra.
				if (agent != null && AppConstants.MANUFACTURE.equals(DeviceAgent.getDeviceManufacturer(agent.mDevice))) {
					if (!agent.isInternet()) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(ContentActivity.this)
								.setTitle(getResources().getString(
												R.string.no_network,
												agent.getDeviceName()))
								.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.setPositiveButton(R.string.btn_set,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dlg, int which) {
												Intent intent = new Intent(ContentActivity.this, EasyLinkActivity.class);
												if (AppConstants.MANUFACTURE.equals(DeviceAgent.getDeviceManufacturer(agent.mDevice))) {
													intent.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_YUEPOD);
												} else {
													intent.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_M1);
												}
												ContentActivity.this.startActivity(intent);
											}
										})
								.create().show();
							}
						});
					}
				}
			}
		});
	}
	
	public void switchContent(Fragment fragment, String tag, String title) {
		
		// Both drawers are closed and the whole back stack is popped, so the new content never
		// sits on top of old channel or search entries.
		mDrawerLayout.closeDrawers();
		mBottomDrawerLayout.closeDrawer();
		
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag is what the update helpers and dispatchKeyEvent rely on to find the current
		// fragment.
		ft.replace(R.id.contentFrame, fragment, tag);
		ft.commitAllowingStateLoss();
		mTitleLeftText.setText(title);
		// PlayListFragment gets the add icon and keeps whatever click listener is already set;
		// NetMusicFragment gets the search icon wired to onClick; every other tag hides the
		// button.
		if (PlayListFragment.TAG.equals(tag)) {
			mRightBtn.setVisibility(View.VISIBLE);
			mSearchLayout.setVisibility(View.GONE);
			mRightBtn.setImageResource(R.drawable.add_btn);
		}else if(NetMusicFragment.TAG.equals(tag)){
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setImageResource(R.drawable.search_icon);
			mRightBtn.setOnClickListener(this);
		}else{			
			mRightBtn.setVisibility(View.GONE);
		}
	}

	public void setTitleText(String title) {
		mTitleTextView.setText(title);

	}
	
	public void setRightBtnOnClickListener(View.OnClickListener onClick){
		mRightBtn.setOnClickListener(onClick);
	}

	public void showTitle() {
		if(mTitleBar != null && mTitleBar.getVisibility() == View.GONE){
			mTitleBar.setVisibility(View.VISIBLE);
		}

	}
	
	public void hideTitle(){
		if(mTitleBar != null && mTitleBar.getVisibility() == View.VISIBLE){
			mTitleBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Locked means locked closed, so the left menu cannot be opened by a swipe either.
	 */
	public void setMenuEnable(boolean isEnable){
		if(mDrawerLayout != null){
			if(isEnable){
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}else{
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
	}
	
	public void setMenuShow(boolean isShow, int gravity){
		if(mDrawerLayout != null){
			if(isShow){
				mDrawerLayout.openDrawer(gravity);
			}else{
				mDrawerLayout.closeDrawer(gravity);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuIndicator:
		case R.id.leftText:
			// Toggles the left drawer from its current state.
			boolean isShow = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
			setMenuShow(!isShow, Gravity.LEFT);
			break;
		case R.id.rightImageBtn: 
			// Shows the search bar; the query is run from the editor's search action, not from
			// here.
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchTextView.requestFocus();
			mInputManager.showSoftInput(mSearchTextView, 0);
			break;
		case R.id.deleteBtn:
			// Same clean-up as Back on an open search bar: hide it, clear the text and hide the
			// keyboard.
			mSearchLayout.setVisibility(View.GONE);
			mSearchTextView.setText("");
			mInputManager.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
			break;
		default:
			break;
		}
		
	}
	
}
