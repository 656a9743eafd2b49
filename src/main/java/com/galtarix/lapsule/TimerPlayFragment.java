/*
 * Edits one alarm on a networked device and sends it to the device's CGI endpoints. The
 * constructor copies the alarm's fields into the fragment, initUI wires the controls and the host
 * activity's save button, and updateUI shows the copied values, after which user edits change only
 * the fragment's fields. Saving packs those fields into a new IngenicAlarmItem and posts it as
 * JSON to the add or update endpoint on a background thread, and deleting posts the id to the
 * delete endpoint. Either thread then posts MSG_RESPONSE to mHandler, which clears the save button
 * and swaps in TimerListFragment.
 */
package com.galtarix.lapsule;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.IngenicAlarmItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.Countly;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerPlayFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = TimerPlayFragment.class.getName();
    public static final String UDN_KEY = "udn_key";
    public static final String KEY_ITEM = "item";
    private static final int MSG_RESPONSE = 102;
    private View timeLayout;
    private TextView timeText;
    private View musicLayout;
    private TextView musicText;
    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private View deleteBtn;
    /**
     * Index 0 is Sunday through index 6 Saturday; the same index picks a character of mFrequency
     * in updateUI and a bit of the recurrence mask in setAlarm.
     */
    private CheckedTextView[] checkTextViews = new CheckedTextView[7];
    private int mHour;
    private int mMinute;
    private IngenicAlarmItem mAlarmItem;
    /**
     * Seven characters, one per weekday in checkTextViews order, where "1" means the day is
     * checked.
     */
    private String mFrequency = "0000000";
    private int mVolume = 0;
    private int mEnabled = 1;
    /**
     * Alarm id sent to the device; for a new alarm setAlarm replaces it before the add request.
     */
    private int mId = 0;
    private DeviceAgent mDeviceAgent;
    /**
     * Receives MSG_RESPONSE from the save and delete threads, so the UI work below runs on the
     * thread whose Looper the handler was bound to when the fragment was created, not on the
     * network thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESPONSE:
                    TimerPlayActivity activity = (TimerPlayActivity) getActivity();
                    if (activity != null) {
                        // Clearing the text and listener keeps the host's right button from saving
                        // again once this editor is gone.
                        activity.setRightBtnText("");
                        activity.setRightClickListener(null);
                    }
                    if (null != mDeviceAgent && activity != null) {
                        // commitAllowingStateLoss lets the swap go through even if the reply
                        // arrives after the activity has saved its state; a fragment already
                        // detached has no list to go back to.
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.setting_frame, new TimerListFragment(mDeviceAgent), TimerListFragment.TAG)
                                .commitAllowingStateLoss();
                    }
                    break;
            }
        }
    };
    /**
     * Description of the chosen music; its "program_name" entry must be non-empty for setAlarm to
     * send anything.
     */
    private JSONObject mProgramData;
    /**
     * Chooses between the add and update endpoints in setAlarm.
     */
    private boolean mNewAlarm = true;

    /**
     * Leaves every field at its default: no alarm item, no agent, frequency "0000000", volume 0,
     * enabled 1 and a new alarm; updateUI then shows nothing, and save and delete send no request.
     */
    public TimerPlayFragment() {

    }

    /**
     * alarmItem must not be null, since every field is read from it here.
     */
    public TimerPlayFragment(IngenicAlarmItem alarmItem, DeviceAgent agent) {
        mAlarmItem = alarmItem;
        mDeviceAgent = agent;
        if (mAlarmItem.mProgramData != null) {
            try {
                // Parsing the item's text form gives the fragment its own JSONObject, so later
                // changes to mProgramData do not touch the item's data object; a parse failure
                // leaves mProgramData null.
                mProgramData = new JSONObject(mAlarmItem.mProgramData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mVolume = mAlarmItem.getVolume();
        mHour = mAlarmItem.getStartHour();
        mMinute = mAlarmItem.getStartMinute();
        mEnabled = mAlarmItem.getEnabled();
        mFrequency = mAlarmItem.getFrequency();
        mId = mAlarmItem.getId();
        mNewAlarm = mAlarmItem.getNewAlarm();
    }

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
        View view = inflater.inflate(R.layout.set_timer_play, container, false);
        // initUI runs before onViewCreated calls updateUI, so the views are found before their
        // values are set.
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session starts and stops with the fragment's own start and stop.
        Countly.sharedInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * The host must be a TimerPlayActivity, or the cast below throws, and the fragment must be
     * attached so getActivity is not null.
     */
    public void initUI(View view) {
        timeLayout = view.findViewById(R.id.timeLayout);
        timeText = (TextView) view.findViewById(R.id.timeView);
        musicLayout = view.findViewById(R.id.musicLayout);
        musicText = (TextView) view.findViewById(R.id.musicView);
        volumeText = (TextView) view.findViewById(R.id.volumeText);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSeekBar);
        deleteBtn = view.findViewById(R.id.deleteBtn);
        checkTextViews[0] = (CheckedTextView) view.findViewById(R.id.sundayRadioBtn);
        checkTextViews[1] = (CheckedTextView) view.findViewById(R.id.mondayRadioBtn);
        checkTextViews[2] = (CheckedTextView) view.findViewById(R.id.tuesdayRadioBtn);
        checkTextViews[3] = (CheckedTextView) view.findViewById(R.id.wednesdayRadioBtn);
        checkTextViews[4] = (CheckedTextView) view.findViewById(R.id.thurdayRadioBtn);
        checkTextViews[5] = (CheckedTextView) view.findViewById(R.id.fridayRadioBtn);
        checkTextViews[6] = (CheckedTextView) view.findViewById(R.id.saturdayRadioBtn);
        for (int i = 0; i < checkTextViews.length; i++) {
            checkTextViews[i].setOnClickListener(this);
        }
        timeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the current mHour and mMinute and uses 12-hour display
                // because the last argument is false; the chosen time comes back through
                // mTimeSetListener.
                new TimePickerDialog(getActivity(), mTimeSetListener, mHour, mMinute, false).show();
            }
        });

        musicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without program data, tapping the music row opens nothing.
                if (null != mProgramData) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < checkTextViews.length; i++) {
                        if (checkTextViews[i].isChecked()) {
                            sb.insert(0, 1);
                        } else {
                            sb.insert(0, 0);
                        }
                    }
                    // Kept, Sunday first, so that updateUI shows the edited weekdays on coming back.
                    mFrequency = sb.reverse().toString();

                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                                          .beginTransaction();
                    SelectAlarmMusicFragment fragment = new SelectAlarmMusicFragment();
                    Bundle bundle = new Bundle();
                    ArrayList<Object> list = new ArrayList<>();
                    // The program data travels to SelectAlarmMusicFragment inside a one-element
                    // list under the "data" key; the back stack entry lets the back key return to
                    // this editor.
                    list.add(mProgramData);
                    bundle.putSerializable("data", list);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.setting_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }

            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cgiPath;
                if (mDeviceAgent != null) {
                    // Requests go to port 80 on the device's address, taken from the agent's
                    // device.
                    String host = DeviceAgent.getDeviceIP(mDeviceAgent.mDevice);
                    cgiPath = "http://" + host + ":80/cgi-bin/app_delete_alarm";
                    new Thread() {
                        @Override
                        public void run() {
                            HttpUtils huHttpUtils = new HttpUtils();
                            huHttpUtils.setPath(cgiPath);
                            Map<String, String> params = new HashMap<String, String>();
                            // The id is sent as decimal text, e.g. id 3 becomes "3".
                            params.put("deleteId", mId + "");

                            String resp = HttpUtils.sendPostMessage(params, "UTF-8");
                            Message message = new Message();
                            message.what = MSG_RESPONSE;
                            // The response is only logged; the list is shown again whatever the
                            // device answered.
                            mHandler.sendEmptyMessage(MSG_RESPONSE);
                            Log.e("", "*********deleteId resp = " + resp);
                        }
                    }.start();
                }
            }
        });
        // Seek bar and label start from the alarm's volume, and every move writes mVolume, which
        // setAlarm sends.
        volumeSeekBar.setProgress(mVolume);
        volumeText.setText(String.valueOf(mVolume));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVolume = progress;
                volumeText.setText(String.valueOf(progress));
            }
        });

        TimerPlayActivity activity = (TimerPlayActivity) getActivity();
        // Puts the save action on the host activity's right button rather than in this layout.
        activity.setRightBtnText(getResources().getString(R.string.alarm_save));
        activity.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAlarm();
            }
        });
    }

    /**
     * Requires mFrequency to have at most seven characters, one per checkbox; for "0100010" Monday
     * and Friday are checked and the rest cleared.
     */
    private void updateUI() {
        if (null != mAlarmItem) {
            // %02d pads to two digits, e.g. hour 7 and minute 5 show "07:05".
            timeText.setText(String.format("%02d:%02d", mHour, mMinute));
            musicText.setText(IngenicAlarmItem.getDisplayMusic(mProgramData));
            for (int i = 0; i < mFrequency.length(); i++) {
                String bitOfFrequency = mFrequency.substring(i, i + 1);
                checkTextViews[i].setChecked("1".equals(bitOfFrequency));
            }
        }
    }

    /**
     * Sends the edited alarm to the device; without music it only shows a toast, and without an
     * agent it does nothing.
     */
    public void setAlarm() {
        String path = null;
        try {
            // No program data, or a missing "program_name", leaves path null, so the toast below
            // is shown instead of a request.
            if (mProgramData != null) {
                path = mProgramData.getString("program_name");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(getActivity(), R.string.alarm_no_music, Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != mDeviceAgent) {
            Calendar cal = Calendar.getInstance();
            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            // Zone and daylight offsets are in milliseconds, so dividing by 3,600,000 gives whole
            // hours, e.g. 28,800,000 + 0 gives 8; integer division drops a half hour, so
            // 19,800,000 gives 5.
            final int utcOffsetHours = (zoneOffset + dstOffset) / (1000 * 60 * 60);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            // Calendar.MONTH counts from 0, hence month + 1; the result is eight digits, year then
            // month then day.
            final String date = String.format("%04d%02d%02d", year, month + 1, day);
            final IngenicAlarmItem alarmItem = new IngenicAlarmItem();
            int recurrence = 0;
            StringBuilder sb = new StringBuilder();
            // one bit per weekday, Sunday is bit 0
            for (int i = 0; i < checkTextViews.length; i++) {
                if (checkTextViews[i].isChecked()) {
                    // Checked Monday and Wednesday add 2 + 8, giving recurrence 10; all seven days
                    // give 127.
                    double power = Math.pow(2, i);
                    recurrence += (int) power;
                }
            }
            alarmItem.setEnabled(mEnabled);
            alarmItem.setProgramData(mProgramData);
            alarmItem.setVolume(mVolume);
            alarmItem.setStartHour(mHour);
            alarmItem.setStartMinute(mMinute);
            alarmItem.setRecurrence(recurrence);
            Log.e("", "mProgramData =" + mProgramData);
            final String cgiUrl;
            String host = DeviceAgent.getDeviceIP(mDeviceAgent.mDevice);
            // A new alarm takes its id from TimerListFragment and goes to the add endpoint; an
            // existing one keeps mId and goes to the update endpoint.
            if (mNewAlarm) {
                mId = TimerListFragment.getNewAlarmId();
                alarmItem.setId(mId);
                cgiUrl = "http://" + host + ":80/cgi-bin/app_add_alarm";
            } else {
                alarmItem.setId(mId);
                cgiUrl = "http://" + host + ":80/cgi-bin/app_update_alarm";
            }
            new Thread() {
                @Override
                public void run() {
                    // The JSON is built on the background thread from the item filled above, and
                    // MSG_RESPONSE is sent whatever the POST returns.
                    String dataString = alarmItem.toJsonObject();
                    HttpUtils huHttpUtils = new HttpUtils();
                    huHttpUtils.setPath(cgiUrl);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", dataString);
                    HttpUtils.sendPostMessage(params, "UTF-8");
                    Message message = new Message();
                    message.what = MSG_RESPONSE;
                    mHandler.sendEmptyMessage(MSG_RESPONSE);
                }
            }.start();
        }
    }

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // hourOfDay is 0 to 23; the fields are updated so that reopening the picker and saving
        // both use the new time.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            updateDisplay(hourOfDay, minute);
            mHour = hourOfDay;
            mMinute = minute;
        }
    };

    // updates the time we display in the TextView
    private void updateDisplay(int hour, int minute) {
        timeText.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
    }

    /**
     * Left-pads one digit with a zero: 7 becomes "07", 12 stays "12".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Only the seven day views use this listener, so the cast holds; each tap flips the check
     * state, which updateUI set and setAlarm reads.
     */
    @Override
    public void onClick(View v) {
        CheckedTextView checkTv = (CheckedTextView) v;
        checkTv.setChecked(!checkTv.isChecked());
    }
}
