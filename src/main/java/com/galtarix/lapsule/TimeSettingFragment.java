/*
 * Shows and edits a remote device's clock. On start, a worker thread posts "app_time_get_clock"
 * through HttpUtils and parses the reply as an int timestamp. A Handler on the creating thread
 * then fills the date and time text and hides the loading dialog. A "get_time_way" preference
 * chooses between automatic mode and manual mode. In manual mode, the date and time pickers fill
 * mYear through mMinute and the shared Calendar c, and the post button sends the resulting seconds
 * string to the device, after which the clock is fetched again.
 */
package com.galtarix.lapsule;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.TimeUtil;

import java.util.Calendar;
import java.util.TimeZone;

import ly.count.android.api.Countly;

public class TimeSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so every instance shares the agent last passed to the one-argument constructor; the
	 * no-argument constructor leaves whatever value was stored before.
	 */
	private static DeviceAgent mAgent;
	public static final String TAG = TimeSettingFragment.class.getName();
	private DeviceDetailActivity activity;
	/**
	 * Holds the "get_time_online" int: 0 (the default when the key is missing) or 111 means
	 * automatic mode, and any other value, such as the 110 written by onClick, means manual mode.
	 */
	private SharedPreferences get_time_way;
	private View dateSet;
	private View timeSet;
	private RelativeLayout setTimeOnline;
	private TextView setDateText;//设定日期文本
	private TextView setTimeText;//设定时间文本
	private TextView dateSetTitle;
	private TextView timeSetTitle;
	private ColorStateList smallColor;
	private ColorStateList bigColor;
	private CheckBox mAutoSetChecked;
	private Button postbutton;
	private TimePickerDialog tpd = null;
	private DatePickerDialog dpd = null;
	private ProgressDialog loading_hint;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Shared by both picker dialogs and SetDateandTime; each picker init replaces it with a fresh
	 * instance holding the current time.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Written by the fetch thread and read by mHandler when SET_TIME_DISPLAY arrives.
	 */
	private int timestamp;
	private static final int SET_TIME_DISPLAY = 101;
	private static final int UPDATE_TIME_DISPLAY = 102;
	private static final int TIME_NOT_READ = 103;
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so messages run
	 * on the thread that created the fragment; that lets the worker threads below touch views only
	 * through here.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// The loading dialog shown in initUI and by the post button is dismissed here, or
			// under TIME_NOT_READ when the speaker's time could not be read.
			case TIME_NOT_READ:
				loading_hint.dismiss();
				break;
			case SET_TIME_DISPLAY:
				loading_hint.dismiss();
				setDateText.setText(TimeUtil.getDate(timestamp));
				setTimeText.setText(TimeUtil.getTime(timestamp));
				// The picked fields start from the speaker's time, so picking only the date or only
				// the time keeps the rest of it.
				c.setTimeInMillis(timestamp * 1000L);
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
				break;
			case UPDATE_TIME_DISPLAY:
				// Sent after a time upload, so the displayed clock is re-read from the device and
				// not taken from the local picker values.
				getAuidoTime();
				break;
			default:
				break;
			
			}
			
		}
		
	};
	/**
	 * Last computed target time in seconds since the epoch.
	 */
	private long settingtime;
	
	
	public TimeSettingFragment(){
		
	}
	
	/**
	 * Stores the agent in the static field that the HTTP threads later use to build HttpUtils.
	 */
	public TimeSettingFragment(DeviceAgent agent){
		mAgent = agent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment that the system rebuilt has no agent: it is found again by the screen's UDN.
		if (mAgent == null) {
			mAgent = LapsuleApplication.getInstance().getDeviceAgentByUDN(getActivity().getIntent().getStringExtra(DeviceAgent.UDN_KEY));
		}
		// Must run before onCreateView, because initUI reads this preference to choose the initial
		// mode.
		get_time_way = getActivity().getSharedPreferences("get_time_way", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_time_setting, container, false);
        
        initUI(view);
        return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		activity = (DeviceDetailActivity)getActivity();
		activity.setTitleText(getResources().getString(R.string.time_setting));
		// Grey marks the picker titles as inactive and black as active; onClick swaps between them
		// when the mode toggles.
		smallColor=activity.getBaseContext().getResources().getColorStateList(R.color.grey);
		bigColor=activity.getBaseContext().getResources().getColorStateList(R.color.black);
		dateSetTitle.setTextColor(smallColor);
		timeSetTitle.setTextColor(smallColor);
	}
	private void initUI(View view) {
		loading_hint = new ProgressDialog(getActivity());
		loading_hint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading_hint.setCancelable(false);
		loading_hint.setCanceledOnTouchOutside(false);
		loading_hint.setMessage(getResources().getString(R.string.loading_now));
		// Shown as soon as the view is built; it stays up until a numeric clock reply arrives.
		loading_hint.show();
		setTimeOnline = (RelativeLayout)view.findViewById(R.id.auto_set_date_and_time);
		setTimeOnline.setOnClickListener(this);
		
		dateSet = view.findViewById(R.id.date_set);
		dateSet.setOnClickListener(this);
		timeSet = view.findViewById(R.id.time_set);
		timeSet.setOnClickListener(this);
		
		setDateText = (TextView) view.findViewById(R.id.date_text);
		dateSetTitle = (TextView)view.findViewById(R.id.date_set_title);
		setTimeText = (TextView) view.findViewById(R.id.time_text);
		timeSetTitle = (TextView)view.findViewById(R.id.time_set_title);
		
		mAutoSetChecked = (CheckBox)view.findViewById(R.id.auto_set_checked);
		
		postbutton = (Button) view.findViewById(R.id.postbutton);
		postbutton.setOnClickListener(this);
	
		// The key is read twice with the same default, so a missing key behaves like 111 and the
		// screen opens in automatic mode with both pickers and the post button disabled.
		if((get_time_way.getInt("get_time_online",0) == 111)||(get_time_way.getInt("get_time_online",0) == 0)){
			mAutoSetChecked.setChecked(true);
			dateSet.setClickable(false);
			timeSet.setClickable(false);
			postbutton.setEnabled(false);
		}else{
			mAutoSetChecked.setChecked(false);
			dateSet.setClickable(true);
			timeSet.setClickable(true);
			postbutton.setEnabled(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the host activity's right-hand button, which other screens may have set.
		activity.setRightBtnText("");
		activity.setRightClickListener(null);	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-fetches the device clock every time the fragment becomes visible.
		getAuidoTime();
		
		Countly.sharedInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	/**
	 * @return void
	 */
	public void getAuidoTime() {
		// The request runs off the UI thread; only the handler message brings the result back to
		// the views.
		new Thread(){
			public void run() {
				HttpUtils hu = new HttpUtils(mAgent);
	   			String responseTime = HttpUtils.sendPostMessage("app_time_get_clock");
	   			// A null or non-numeric reply only closes the loading dialog, leaving the display as
	   			// it is.
	   			if(responseTime != null){
	   				try {
	   					timestamp = Integer.parseInt(responseTime.trim());
	   				} catch (NumberFormatException e) {
	   					e.printStackTrace();
	   					responseTime = null;
	   				}
	   			}
	   			if(responseTime != null){
	   				Message msg = new Message();
					msg.what = SET_TIME_DISPLAY;
					// Only the what code matters here; the Message built just above is not the one
					// delivered.
					mHandler.sendEmptyMessage(SET_TIME_DISPLAY);
	   			} else {
	   				mHandler.sendEmptyMessage(TIME_NOT_READ);
	   			}
				
			}
		}.start();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_set_date_and_time:
			// Re-reads the preferences and flips the stored mode. Automatic (111 or missing)
			// becomes manual (110), which enables the pickers, the post button and the dark
			// titles. Anything else returns to 111 with everything disabled.
			get_time_way = getActivity().getSharedPreferences("get_time_way", Context.MODE_PRIVATE);
			if((get_time_way.getInt("get_time_online",0) == 111)||(get_time_way.getInt("get_time_online",0) == 0)){
				mAutoSetChecked.setChecked(false);
				dateSet.setClickable(true);
				timeSet.setClickable(true);
				postbutton.setEnabled(true);
				dateSetTitle.setTextColor(bigColor);
				timeSetTitle.setTextColor(bigColor);
				// commit writes synchronously, so the next tap sees the new value at once.
				get_time_way.edit().putInt("get_time_online", 110).commit();
			}else{
				mAutoSetChecked.setChecked(true);
				dateSet.setClickable(false);
				timeSet.setClickable(false);
				postbutton.setEnabled(false);
				dateSetTitle.setTextColor(smallColor);
				timeSetTitle.setTextColor(smallColor);
				get_time_way.edit().putInt("get_time_online", 111).commit();
			}
			break;
		case R.id.date_set:
			// Each dialog is created once and then reused, so later openings keep the listener but
			// start from the values chosen last time.
			if (mAgent != null) {
				if(null == dpd){
					datepickerdialoginit();
				}
				dpd.show();
			}
			break;
		case R.id.time_set:
			if (mAgent != null) {
				if(null == tpd){
					timepickerdialoginit();
				}
				tpd.show();
			}
			break;
		case R.id.postbutton:
			System.out.println("wodianleyixiatrue");
			// The loading dialog reappears here and is dismissed only when the follow-up clock
			// fetch succeeds.
			loading_hint.show();
			// Builds the seconds string from whatever the pickers last set; fields a picker never
			// touched are still 0.
			String datetime = SetDateandTime();
			
			this.sendTimeToAudio(datetime);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 得到时间的时分
	 * @return void
	 */
	public void timepickerdialoginit() {
		// Seeds the dialog with the current hour and minute and uses 24-hour mode (the last
		// argument).
		c = Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute =  c.get(Calendar.MINUTE);
		
		//当点击DONE的时候触发该事件
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The picked values are stored first, so SetDateandTime below sees the new hour
				// and minute.
				mHour =hourOfDay;
				mMinute = minute;
				setTimeText.setText(String.format("%02d:%02d", mHour, mMinute));
				// Recomputes settingtime at once; the returned string is unused here, and the post
				// button calls it again before sending.
				SetDateandTime();
			}
		};
		// 创建一个TimePickerDialog实例，并把它显示出来
		// 解释一哈，Activity是context的子类
		tpd = new TimePickerDialog(activity, mTimeSetListener, hourOfDay, minute, true);
	}
	
	
	/**
	 * 
	 *得到时间的年月日
	 * @return void
	 */
	public void datepickerdialoginit(){
		// Month from Calendar is zero-based, which is the same convention DatePickerDialog uses,
		// so it passes through unchanged.
		c = Calendar.getInstance(TimeZone.getDefault());
		int	year = c.get(Calendar.YEAR);
		int	month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		//当点击DONE的时候触发该事件
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,int day) {
				// month stays zero-based in mMonth; only the displayed text adds 1.
				mYear  = year;
				mMonth = month;
				mDay   = day;
				setDateText.setText(String.format("%04d-%02d-%02d", mYear, mMonth + 1, mDay));
				// Keeps settingtime in step with the latest date choice.
				SetDateandTime();
			}
		};
		
		//第一次为当前的时间
		dpd = new DatePickerDialog(activity, mDateSetListener, year, month, day);
	}
	
	/**
	 * 设置时间
	 * @return 以秒为单位的时间戳字符串
	 */
	private String SetDateandTime() {
		// Writes the picked fields into the shared calendar; fields that are not set, such as
		// milliseconds, keep the values c had when it was created.
		c.set(Calendar.YEAR,mYear);
		// mMonth comes from the DatePicker and is already zero-based
		c.set(Calendar.MONTH,mMonth);
		c.set(Calendar.DAY_OF_MONTH,mDay);
		c.set(Calendar.HOUR_OF_DAY,mHour);
		c.set(Calendar.MINUTE,mMinute);
		c.set(Calendar.SECOND,0);
		// Example: 1,234,567,890 ms becomes 1,234,567 after the integer division, since any
		// leftover milliseconds are truncated.
		settingtime = c.getTimeInMillis();
		settingtime /= 1000;
		System.out.println(settingtime);
		return Long.toString(settingtime);
	}
	
	private void sendTimeToAudio(final String dateStr) {
		// The upload runs on its own thread. It always posts UPDATE_TIME_DISPLAY afterwards,
		// whatever the upload outcome, which triggers a fresh clock fetch.
		new Thread(){
			public void run() {
				HttpUtils hu = new HttpUtils(mAgent);
		 		hu.sendDateToWifiAudio(dateStr);
		 		Message msg = new Message();
				msg.what = UPDATE_TIME_DISPLAY;
				mHandler.sendEmptyMessage(UPDATE_TIME_DISPLAY);
			}
		}.start();
	}
}
