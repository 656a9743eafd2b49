/*
 * Shows a device settings screen as an expandable list built from string-array resources, and
 * turns taps on the first group's rows into detail fragments or activities for the held
 * DeviceAgent. When created, it starts a background thread that fetches a version text over HTTP
 * and stores the parsed value in the static mBoxSoftVersion; DeviceInfoFragment later compares
 * that value with the version the device reports. Each time it starts, it asks the agent for its
 * ESSID on a pool thread, stores the answer and refreshes the list on the UI thread. Alarm loading
 * is requested once the view exists, and a Handler message drives further list refreshes.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingAlarmItem;
import com.galtarix.utils.ThreadPoolWrap;
import com.galtarix.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.count.android.api.Countly;

public class DeviceDetailFragment extends Fragment implements ExpandableListView.OnChildClickListener {
    public static final String TAG = DeviceDetailFragment.class.getName();
    public static final String KEY_AGENT = "agent";

    /**
     * Message code that the handler treats as "refresh the list"; setTimerPlayPause posts it again
     * every second while a pause countdown remains.
     */
    private static final int MSG_REFLASH_VIEW = 0;

    private ListAdapter mAdapter;
    /**
     * Agent for the device this screen configures; after the no-argument constructor, onCreate
     * finds it by the screen's UDN, and every action here that needs it checks for null first.
     */
    private DeviceAgent mDeviceAgent;
    /**
     * Row labels for each group: group 0 reads mItemsDevices, group 1 mItemsFunction and group 2
     * mItemsClock, while mGroupItems sets how many groups exist. All four are loaded in
     * onCreateView and read directly by the adapter.
     */
    private String[] mItemsDevices;
    private String[] mItemsFunction;
    private String[] mItemsClock;
    private String[] mGroupItems;

    /**
     * Last ESSID the agent reported; it is written from the pool thread through updateWifiStatus.
     */
    private String mSSID = "";
    /**
     * End time of the pause countdown in epoch milliseconds; at 0 or any past value,
     * setTimerPlayPause shows the no-timer text.
     */
    private long mTimerPauseTime = 0;
    /**
     * Static so DeviceInfoFragment can read it without holding this fragment; it stays empty until
     * the fetch in getNewBoxSoftVersion succeeds, and that background thread is what writes it.
     */
    public static String mBoxSoftVersion = "";

    public DeviceDetailFragment() {
    }

    /**
     * The agent is kept only in a field and not in the arguments bundle; a fragment the system
     * recreates through the empty constructor finds it again in onCreate.
     */
    public DeviceDetailFragment(DeviceAgent agent) {
        mDeviceAgent = agent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilt has no agent: it is found again by the screen's UDN.
        if (mDeviceAgent == null) {
            mDeviceAgent = LapsuleApplication.getInstance().getDeviceAgentByUDN(getActivity().getIntent().getStringExtra(DeviceAgent.UDN_KEY));
        }
        // The version fetch runs asynchronously; the value this call returns is always empty and
        // is ignored.
        getNewBoxSoftVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The arrays must be loaded before the adapter is attached, because getGroupCount and
        // getChildrenCount read them directly.
        mItemsDevices = getResources().getStringArray(
                R.array.setting_items_device);
        mItemsFunction = getResources().getStringArray(
                R.array.setting_items_function);
        mItemsClock = getResources()
                .getStringArray(R.array.setting_items_clock);
        mGroupItems = getResources().getStringArray(R.array.setting_group_items);

        ExpandableListView listView = (ExpandableListView) inflater.inflate(
                R.layout.fragment_setting, container, false);
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnChildClickListener(this);
        listView.setGroupIndicator(null);

        // Every group is expanded up front, because getGroupView draws an empty header that offers
        // nothing to tap.
        for (int i = 0; i < mAdapter.getGroupCount(); ++i)
            listView.expandGroup(i);

        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mDeviceAgent != null) {
            // This only requests alarm loading; when results arrive, updateAlarmView is the entry
            // point that redraws the list.
            mDeviceAgent.getAlarms();
        }
    }

    /** Called when the fragment is becoming visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart();
        // Wi-Fi state is refreshed every time the fragment becomes visible, not only once.
        getWifiStatus();
    }

    /** Called when the fragment is no longer visible to the user. */
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is DeviceDetailActivity. Resetting the title and clearing the
        // right button undoes what a child fragment set, once back navigation returns here.
        DeviceDetailActivity activity = (DeviceDetailActivity) getActivity();
        if (activity != null) {
            activity.setTitleText(getResources().getString(R.string.setting));
            activity.setRightBtnText("");
            activity.setRightClickListener(null);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Only group 0 reacts. Row 0 opens device info, row 1 the timer-play activity, row 2 time
        // setting and row 3 timer pause; taps in other groups do nothing.
        switch (groupPosition) {
        case 0:
            switch (childPosition) {
            case 0:
                if(mDeviceAgent!=null){
                    ft.replace(R.id.setting_frame, new DeviceInfoFragment(mDeviceAgent), DeviceInfoFragment.TAG);
                    ft.addToBackStack(null);
                    // The fragment replaces the content of setting_frame and goes on the back
                    // stack, so Back returns here. commitAllowingStateLoss still commits after
                    // state has been saved, but the change may then be lost when state is
                    // restored.
                    ft.commitAllowingStateLoss();
                }
                break;

            case 1:
                if (mDeviceAgent != null) {
                    Intent i = new Intent(getActivity(),TimerPlayActivity.class);
                    // The device is passed as its UDN string under "udn_key" rather than as the
                    // agent object.
                    String udn = DeviceAgent.getDeviceUDN(mDeviceAgent.mDevice);
                    i.putExtra(DeviceAgent.UDN_KEY,udn);
                    startActivity(i);
                }
                break;

            case 2:
                if(mDeviceAgent!=null){
                    ft.replace(R.id.setting_frame, new TimeSettingFragment(mDeviceAgent), TimeSettingFragment.TAG);
                    Log.d("GetDeviceAgent","This is from DeviceDetailFragment Line 407, mDeviceAgent is "+mDeviceAgent);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }

                break;

            case 3:
                if(mDeviceAgent!=null){
                    ft.replace(R.id.setting_frame, new TimerPauseFragment(mDeviceAgent), TimerPauseFragment.TAG);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }

                break;

            default:
                break;
            }
            break;


        default:
            break;

        }

        // Returning false reports that the click was not consumed.
        return false;
    }



    public void updateAlarmView() {
        updateListView();
    }

    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getWifiStatus() {
        if (mDeviceAgent != null) {
            // The result of getDeviceIP is discarded; this call runs on the calling thread, before
            // the pool task starts.
            DeviceAgent.getDeviceIP(mDeviceAgent.mDevice);
            // getEssid runs on a ThreadPoolWrap worker, which keeps it off the UI thread.
            ThreadPoolWrap.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    String ssid = mDeviceAgent.getEssid();
                    updateWifiStatus(ssid);
                }
            });
        }
    }

    private void updateWifiStatus(String ssid) {
        mSSID = ssid;

        // If the fragment has been detached by the time the ESSID arrives, getActivity is null;
        // mSSID is still stored, but the list is not refreshed.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListView();
                }
            });
        }
    }

    /**
     * Chooses the EasyLinkActivity mode: TYPE_YUEPOD only when the manufacturer equals MANUFACTURE
     * exactly, otherwise TYPE_M1, including when there is no agent.
     */
    private void setDeviceWifi() {
        Intent intent = new Intent(getActivity(), EasyLinkActivity.class);
        if (mDeviceAgent != null
                && AppConstants.MANUFACTURE.equals(DeviceAgent
                        .getDeviceManufacturer(mDeviceAgent.mDevice))) {
            intent.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_YUEPOD);
        } else {
            intent.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_M1);
        }
        startActivity(intent);
    }

    /**
     * Holds cached view references in each row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView nameText;
        private TextView detailTextView;
    }

    private class ListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for any group past index 2.
            String item = null;
            switch (groupPosition) {
            case 0:
                item = mItemsDevices[childPosition];
                break;

            case 1:
                item = mItemsFunction[childPosition];
                break;

            case 2:
                item = mItemsClock[childPosition];
                break;
            default:
                break;
            }

            return item;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All children share id 0; because hasStableIds returns false, the list does not rely
            // on these ids.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when there is no recycled view; otherwise its holder is
            // reused.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.setting_item, null);

                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.textView);
                viewHolder.detailTextView = (TextView) convertView
                        .findViewById(R.id.detailTextView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The detail text is cleared on every bind because a recycled row may still carry the
            // previous row's text.
            viewHolder.detailTextView.setText("");
            switch (groupPosition) {
            case 0:
                viewHolder.nameText.setText(mItemsDevices[childPosition]);
                viewHolder.nameText.setTextColor(Color.BLACK);

                break;

            case 1:
                viewHolder.nameText.setText(mItemsFunction[childPosition]);
                viewHolder.nameText.setTextColor(Color.BLACK);

                break;

            case 2:
                viewHolder.nameText.setText(mItemsClock[childPosition]);
                viewHolder.nameText.setTextColor(Color.BLACK);

                break;
            default:
                break;
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups past index 2 report zero children, so any extra entries in mGroupItems appear
            // as empty groups.
            int childCount = 0;
            switch (groupPosition) {
            case 0:
                childCount = mItemsDevices.length;

                break;

            case 1:
                childCount = mItemsFunction.length;

                break;

            case 2:
                childCount = mItemsClock.length;

                break;
            default:
                break;
            }
            return childCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupItems[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return mGroupItems.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The group header is a bare View, so the titles in mGroupItems are never drawn.
                convertView = new View(getActivity());
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to fire.
            return true;
        }
    }

    /**
     * Shows the first alarm whose mIndex is "0" as its day text, a newline, then its time. It
     * falls back to alarm_no_timer when the agent, the list or such an alarm is missing.
     */
    private void setTimerPlayText(TextView textview) {
        boolean find = false;
        if (mDeviceAgent != null && mDeviceAgent.mAlarmList != null) {
            for (int j = 0; j < mDeviceAgent.mAlarmList.size(); j++) {
                YueTingAlarmItem alarm = mDeviceAgent.mAlarmList.get(j);
                if ("0".equals(alarm.mIndex)) {
                    textview.setText(new StringBuilder(alarm.getDisplayDay(textview.getContext()))
                            .append("\n").append(alarm.getDisplayTime()).toString());
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            textview.setText(R.string.alarm_no_timer);
        }
    }

    private void setTimerPlayPause(TextView textview) {
        // Example: with mTimerPauseTime 65,000 ms in the future, remain is 65000, secToTime(65) is
        // shown, and a refresh is queued 1000 ms later to rebind the rows.
        long remain = mTimerPauseTime - System.currentTimeMillis();
        if (remain > 0) {
            textview.setText(Utils.secToTime(remain / 1000));
            mHandler.sendEmptyMessageDelayed(MSG_REFLASH_VIEW, 1000);
        } else {
            // Removing pending messages ends the once-per-second refresh loop when the countdown
            // is over.
            mHandler.removeMessages(MSG_REFLASH_VIEW);
            textview.setText(R.string.alarm_no_timer);
        }
    }

    /**
     * The Handler binds to the thread that constructs the fragment, so handleMessage runs there
     * and touches the adapter on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFLASH_VIEW:
                    updateListView();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs the fetch on a plain Thread; the result arrives later through mBoxSoftVersion, never
     * through the return value.
     */
    private String getNewBoxSoftVersion() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("http://www.staging.device-info.example/static/canna/info");
                    connection =
                            (HttpURLConnection) url.openConnection();
                    // Ten-second connect and read timeouts limit how long the thread can block.
                    connection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);//设置连接超时
                    connection.setReadTimeout(AppConstants.READ_TIMEOUT);//设置读取超时
                    InputStream in = connection.getInputStream(); //获取输入流，此时才真正建立链接
                    //获取输入流对象
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    StringBuilder info = new StringBuilder();
                    // only the second line carries the version
                    int i = 0;
                    // The whole body is read, but only the second line is kept; a body of one line
                    // leaves info empty.
                    while((line= reader.readLine()) != null){
                        i++;
                        if (i == 2){
                            info.append(line);
                        }
                    }
                    Log.e("", "~~~~~~~~~~~~~~~~~~~~info = " + info.toString());
                    // Takes the text between the first and second '=' of that line, so
                    // "version=2.1" gives "2.1". Without an '=', the index throws, the catch logs
                    // it, and mBoxSoftVersion keeps its previous value.
                    mBoxSoftVersion = info.toString().split("=")[1];
                    Log.e("", "***************mBoxSoftVersion = " + mBoxSoftVersion);



                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "e = " + e);
                } finally {
                    // releases the stream and the socket, whether the read ended or failed
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }.start();
        return "";
    }

}
