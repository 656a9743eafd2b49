/*
 * Lets the user pick a delay from a list, sends it to the device and shows a minutes:seconds
 * countdown for it. When the view is built, a worker thread asks the device through HttpUtils for
 * the seconds still left and posts the answer to mHandler. The handler either starts the local
 * countdown or hides the countdown views. Saving through the host activity's right button sends
 * mDelaySeconds to the device and posts START_TIMER. A Timer then posts UPDATE_TIMER_DISPLAY every
 * second, and the handler decrements timer_minutes and timer_seconds and rewrites the text. Cancel
 * sends 0 and stops the Timer.
 */
package com.galtarix.lapsule;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.server.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import ly.count.android.api.Countly;

/**
 * The lint warning is suppressed because mHandler is an anonymous inner Handler that holds a
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class TimerPauseFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = TimerPauseFragment.class.getName();
	public static final String KEY_AGENT = "agent";

    /**
     * Message codes for mHandler: a one-second tick, no countdown running on the device, and start
     * counting down from mDelaySeconds.
     */
    private static final int UPDATE_TIMER_DISPLAY = 1011;
    private static final int NO_TIMER_NOW = 1012;
    private static final int START_TIMER = 1013;

    private String[] mStrings;
    private Button cancel_button;
    private TextView start;
    private ListView listView;
    /**
     * Holds either the delay picked in the list or the remaining seconds reported by the device;
     * Save sends this value and START_TIMER splits it into minutes and seconds.
     */
    private int mDelaySeconds;
    /**
     * Countdown state, changed only inside mHandler; START_TIMER sets it and each tick lowers it
     * by one second.
     */
    private int timer_minutes;
    private int timer_seconds;
    /**
     * Last integer parsed from the device's timer reply.
     */
    private int Dvalue = 0;
    private DeviceAgent mDeviceAgent;
    DeviceDetailActivity activity;
    /**
     * Non-null while the one-second tick is scheduled; the Save listener and the zero-time tick
     * cancel it and null it.
     */
    Timer timer;
    TimerTask timerTask;

    public TimerPauseFragment()
    {

    }

    /**
     * The no-argument constructor leaves mDeviceAgent null until onCreate finds it by the screen's
     * UDN.
     */
    public TimerPauseFragment(DeviceAgent deviceAgent)
    {
        mDeviceAgent = deviceAgent;
    }



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilt has no agent: it is found again by the screen's UDN.
        if (mDeviceAgent == null) {
            mDeviceAgent = LapsuleApplication.getInstance().getDeviceAgentByUDN(getActivity().getIntent().getStringExtra(DeviceAgent.UDN_KEY));
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mStrings must be loaded before initUI, because the adapter reads its length and entries.
        mStrings = getActivity().getResources()
                .getStringArray(R.array.timer_delay);
        View view = inflater.inflate(R.layout.fragment_timer_pause, container,
                false);
        initUI(view);
        return view;
    }

    public void initUI(View view)
    {
        start = (TextView) view.findViewById(R.id.start_timer);
        cancel_button = (Button) view.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.timer_list);
        listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener(this);
        // The device is queried every time the view is built, so reopening the screen shows the
        // countdown already running on the device.
        getTimerStartTime();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a DeviceDetailActivity, or this cast throws ClassCastException.
        activity = (DeviceDetailActivity) getActivity();
        if(activity!=null)
        {
            activity.setTitleText(getResources()
                    .getStringArray(R.array.setting_items_clock)[2]);
            activity.setRightBtnText(getResources().getString(R.string.alarm_save));
            // Save: this replaces any running tick, sends the chosen delay and restarts the
            // display from it.
            activity.setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println(mDelaySeconds);
                    // The old Timer is cancelled first so that only one tick source posts
                    // UPDATE_TIMER_DISPLAY.
                    if (timer!=null) {
                        timer.cancel();
                        timer=null;
                    }
                    if (timerTask!=null) {
                        timerTask=null;
                    }
                    // With no list row picked, mDelaySeconds is still 0, so 0 is sent and
                    // START_TIMER shows 0:0; the first tick then finds 0:0, stops the Timer and
                    // hides the views.
                    setTimer(mDelaySeconds);
                    Message msg = new Message();
                    msg.what = START_TIMER;
                    mHandler.sendEmptyMessage(START_TIMER);
                }
            });
        }
    }

    /**
     * Supplies one row per mStrings entry and recycles row views through ViewHolder.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mStrings.length;
        }

        @Override
        public Object getItem(int position) {
            return mStrings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its TextView is cached
            // in the tag so findViewById is not repeated on reuse.
            if (convertView == null)
            {
                convertView = View.inflate(getActivity(),
                        R.layout.timer_item,null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.textView);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(mStrings[position]);
            return convertView;
        }
    }

    static class ViewHolder
    {
        private TextView textView;
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the fragment,
     * so messages from the worker and Timer threads run there, where the views may be touched.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // Example: at 10:00 the seconds borrow from the minutes and give 09:59; at 0:05
                // the tick shows 00:04; at 0:00 the Timer is stopped and the countdown views are
                // hidden.
                case UPDATE_TIMER_DISPLAY:
                    if (timer_minutes == 0)
                    {
                        if (timer_seconds == 0)
                        {
                            if (timer!=null) {
                                timer.cancel();
                                timer=null;
                                // The views are hidden only when a Timer is still set, so repeated
                                // ticks at zero do nothing.
                                start.setVisibility(View.GONE);
                                cancel_button.setVisibility(View.GONE);
                            }
                            if (timerTask!=null) {
                                timerTask=null;
                            }
                        } else
                        {
                            timer_seconds--;
                            if (timer_seconds >= 10)
                            {
                                start.setText("0"+timer_minutes + ":" + timer_seconds);
                            } else
                            {
                                start.setText("0"+timer_minutes + ":" + "0" + timer_seconds);
                            }
                        }
                    } else
                    {
                        // The minutes field can be non-zero with seconds at zero, so seconds wrap
                        // to 59 and one minute is taken.
                        if (timer_seconds == 0)
                        {
                            timer_seconds = 59;
                            timer_minutes--;
                            if (timer_minutes >= 10)
                            {
                                start.setText(timer_minutes + ":" + timer_seconds);
                            } else
                            {
                                // Seconds are 59 here, so only the minutes need a leading zero.
                                start.setText("0"+timer_minutes + ":" + timer_seconds);
                            }
                        } else
                        {
                            timer_seconds--;
                            if (timer_seconds >= 10)
                            {
                                if (timer_minutes >= 10)
                                {
                                    start.setText(timer_minutes + ":" + timer_seconds);
                                } else
                                {
                                    start.setText("0"+timer_minutes + ":" + timer_seconds);
                                }
                            } else
                            {
                                if (timer_minutes >= 10)
                                {
                                    start.setText(timer_minutes + ":" + "0" + timer_seconds);
                                } else
                                {
                                    start.setText("0"+timer_minutes + ":" + "0" + timer_seconds);
                                }
                            }
                        }
                    }

                    break;
                case NO_TIMER_NOW:
                    // The device reply can arrive before onViewCreated has set activity, because
                    // the query starts from onCreateView, so the host is fetched here if needed.
                    if (activity == null)
                    {
                        activity = (DeviceDetailActivity) getActivity();
                    }
                    activity.showRightClickListener();
                    start.setVisibility(View.GONE);
                    cancel_button.setVisibility(View.GONE);
                    break;
                case START_TIMER:
                    if (activity == null)
                    {
                        activity = (DeviceDetailActivity) getActivity();
                    }
                    activity.showRightClickListener();
                    activity.cancelRightClickListener();
                    // Example: 5400 seconds gives 90 minutes and 0 seconds, and the immediate
                    // first tick turns that into 89:59.
                    timer_minutes = mDelaySeconds / 60;
                    timer_seconds = mDelaySeconds % 60;
                    System.out.println(timer_minutes + ":" + timer_seconds);
                    cancel_button.setVisibility(View.VISIBLE);
                    start.setVisibility(View.VISIBLE);
                    start.setText(timer_minutes + ":" + timer_seconds);
                    getTimerDisplayStartTime();
                    break;
            }
        }
    };

    /**
     * Worker thread: a null, empty or "-1" reply, or a value of zero or less, posts NO_TIMER_NOW.
     * A positive value becomes mDelaySeconds and posts START_TIMER. A reply that is not numeric
     * counts as zero.
     */
    public void getTimerStartTime()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                HttpUtils hu = new HttpUtils(mDeviceAgent);
                Message msg = new Message();
                String str = hu.sendPostMessage("app_get_timer_timestamp");
                if(str!=null&&!str.equals("-1") &&!str.equals(""))
                {
                    try {
                        Dvalue = Integer.parseInt(str.trim());
                    } catch (NumberFormatException e) {
                        // not a number of seconds: no timer is shown as running
                        Dvalue = 0;
                    }
                    if (Dvalue > 0)
                    {
                        mDelaySeconds=Dvalue;
                        msg.what = START_TIMER;
                        mHandler.sendEmptyMessage(START_TIMER);
                    } else
                    {
                        msg.what = NO_TIMER_NOW;
                        mHandler.sendEmptyMessage(NO_TIMER_NOW);
                    }

                }
                else
                {
                    msg.what = NO_TIMER_NOW;
                    mHandler.sendEmptyMessage(NO_TIMER_NOW);
                }
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Only records the choice: rows 0 to 4 map to 10, 20, 30, 60 and 90 minutes in seconds, and
     * other positions keep the previous value. Nothing is sent until Save.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        view.setSelected(true);
        switch (position) {
            case 0:
                mDelaySeconds = 600;
                break;
            case 1:
                mDelaySeconds = 1200;
                break;
            case 2:
                mDelaySeconds = 1800;
                break;
            case 3:
                mDelaySeconds = 3600;
                break;
            case 4:
                mDelaySeconds = 5400;
                break;

            default:
                break;
        }

    }

    /**
     * The first run is immediate and later runs follow every 1000 ms. The Timer thread only posts
     * a message, and all view changes happen in mHandler.
     */
    public void getTimerDisplayStartTime()
    {
        timerTask= new TimerTask()
        {

            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = UPDATE_TIMER_DISPLAY;
                mHandler.sendEmptyMessage(UPDATE_TIMER_DISPLAY);
            }
        };
        // A countdown already ticking is stopped first, so only one ever runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);			//设置每一秒循环
    }

    /**
     * Sends the seconds as a decimal string on a worker thread and ignores the result; Cancel uses
     * 0.
     */
    public void setTimer(int time)
    {
        final int sleeptime=time;
        new Thread()
        {
            @Override
            public void run()
            {
                HttpUtils hu = new HttpUtils(mDeviceAgent);
                String timerStr=Integer.toString(sleeptime);
                hu.sendTimerToWifiAudio(timerStr);
            }
        }.start();
    }

    /**
     * Cancel hides the countdown and sends 0 to the device. It also stops the Timer but leaves the
     * timer field set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cancel_button:
                if (activity == null)
                {
                    activity = (DeviceDetailActivity) getActivity();
                }
                activity.showRightClickListener();
                start.setVisibility(View.GONE);
                cancel_button.setVisibility(View.GONE);
                setTimer(0);
                if (timer!=null) {
                    timer.cancel();
                }

                break;

            default:
                break;
        }
    }
}
