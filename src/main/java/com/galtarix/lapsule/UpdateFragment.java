/*
 * Shows a device's firmware or software update state and starts the update, estimating progress
 * with a timer. setUpdateInfo picks the texts and button by updateType: null or "0" means no
 * update, "1" and "2" use the agent's update call with updateUrl, "3" and "4" use UpdateROM with
 * firmwareUrl. Once started, mHandler ticks every two seconds and keeps the agent's heartbeat
 * going, while the host activity moves the bar through updateDownloaded, updateFinish and
 * updateFail.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.utils.ThreadPoolWrap;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class UpdateFragment extends Fragment {
    public static final String TAG = UpdateFragment.class.getName();
    public static final String KEY_AGENT = "agent";
    private ProgressBar mProgressView;
    private Button mUpdateButton;
    private TextView mUpdateInfo;
    private TextView mVersionName;
    private DeviceAgent mDeviceAgent;
    /**
     * Count of two-second ticks; the bar shows twice this value, so 50 ticks fill it to 100.
     */
    private int mUpdateTime = 0;
    /**
     * Message code 0 for the progress tick.
     */
    private final int UPDATE_PROGRESS = 0;

    /**
     * Bar position once the download is reported; updateDownloaded sets the counter to 30 so the
     * next tick shows 62.
     */
    private static final int DOWNLOAD_PROGRESS = 60;
    private static final int SUCCESS_PROGRESS = 100;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // E.g. the tenth tick sets progress 20 after about 20 s; ticks stop
                    // rescheduling once the counter reaches 50, about 100 s after the start.
                    mUpdateTime++;
                    mProgressView.setProgress(mUpdateTime * 2);
                    if (mDeviceAgent != null) {
                        // Each tick also calls heartPulsate on the agent while the update runs.
                        mDeviceAgent.heartPulsate();
                    }
                    if (mUpdateTime < 50) {
                        this.sendEmptyMessageDelayed(UPDATE_PROGRESS, 2 * 1000);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set; the agent is the first element of the list put under
        // KEY_AGENT.
        ArrayList<DeviceAgent> list = (ArrayList<DeviceAgent>) getArguments().getSerializable(KEY_AGENT);
        if (null != list) {
            mDeviceAgent = list.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        mVersionName = (TextView) view.findViewById(R.id.versionName);
        mUpdateInfo = (TextView) view.findViewById(R.id.updateInfo);
        mUpdateButton = (Button) view.findViewById(R.id.updateBtn);
        mProgressView = (ProgressBar) view.findViewById(R.id.progressView);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                update();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof SettingActivity) {
            SettingActivity activity = (SettingActivity) getActivity();
            // Uses the fourth entry of the device settings titles, only when hosted in
            // SettingActivity.
            activity.setTitleText(getResources().getStringArray(R.array.setting_items_device)[3]);
        }
        // Runs here rather than in onCreate because it writes to the views found in onCreateView.
        setUpdateInfo(mDeviceAgent);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ticks still pending would keep the closed screen and ping the device
        mHandler.removeMessages(UPDATE_PROGRESS);
    }

    /**
     * A null agent changes nothing.
     */
    public void setUpdateInfo(DeviceAgent agent) {
        if (agent == null) {
            return;
        }
        // Both missing update info and type "0" show the no-update text, hide the button and bar
        // and reset the tick count; the version line is set only when update info exists, and it
        // also reads mVersionInfo.
        if (agent.mUpdateInfo == null || "0".equals(agent.mUpdateInfo.updateType)) {
            if (agent.mUpdateInfo != null) {
                String strUpdateInfo = getString(R.string.firmware_version)
                        + agent.mUpdateInfo.firmwareVersion + "\n\n"
                        + getString(R.string.software_version)
                        + agent.mVersionInfo.versionName;
                mVersionName.setText(strUpdateInfo);
            }
            mUpdateInfo.setText(R.string.no_update);
            mUpdateButton.setVisibility(View.INVISIBLE);
            mProgressView.setVisibility(View.INVISIBLE);
            mProgressView.setProgress(0);
            mUpdateTime = 0;
            return;
        }
        if ("1".equals(agent.mUpdateInfo.updateType)
                || "2".equals(agent.mUpdateInfo.updateType)) {
            // Types "1" and "2" show the software version name; types "3" and "4" show platform
            // and firmware version joined by a dot.
            mVersionName.setText(agent.mVersionInfo.versionName);
            mUpdateInfo.setText(agent.mUpdateInfo.updateTips);
            mUpdateButton.setVisibility(View.VISIBLE);
            mUpdateButton.setEnabled(true);
        } else if ("3".equals(agent.mUpdateInfo.updateType)
                || "4".equals(agent.mUpdateInfo.updateType)) {
            mVersionName.setText(agent.mUpdateInfo.platform + "."
                    + agent.mUpdateInfo.firmwareVersion);
            mUpdateInfo.setText(agent.mUpdateInfo.updateTips);
            mUpdateButton.setVisibility(View.VISIBLE);
            mUpdateButton.setEnabled(true);
        }
    }

    public void updateDownloaded() {
        // Setting 30 makes the following tick continue from 62 rather than from the earlier count.
        mUpdateTime = 30;
        mProgressView.setProgress(DOWNLOAD_PROGRESS);
    }

    public void updateFinish() {
        // At 50 the tick handler stops rescheduling, and the activity closes after the toast.
        mUpdateTime = 50;
        mProgressView.setProgress(SUCCESS_PROGRESS);
        Toast.makeText(mProgressView.getContext(), R.string.update_success, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    public void updateFail() {
        if (getActivity() != null) {
            // runOnUiThread makes this callable from any thread; a detached fragment is skipped.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mUpdateButton.setText(R.string.update);
                    mUpdateButton.setEnabled(true);
                    mProgressView.setVisibility(View.INVISIBLE);
                    mProgressView.setProgress(0);
                    mUpdateTime = 0;
                    // the ticks of the failed update stop, so a retry starts one chain only
                    mHandler.removeMessages(UPDATE_PROGRESS);
                    Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Resets the bar and disables the button before sending the request, so a second tap cannot
     * start another update while this one runs.
     */
    public void update() {
        mUpdateButton.setText(R.string.updating);
        mUpdateButton.setEnabled(false);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setProgress(0);
        mUpdateTime = 0;
        if (mDeviceAgent != null && mDeviceAgent.mUpdateInfo != null) {
            if ("1".equals(mDeviceAgent.mUpdateInfo.updateType)
                    || "2".equals(mDeviceAgent.mUpdateInfo.updateType)) {
                // For types "1" and "2" ticking starts before the update call; for "3" and "4" it
                // starts only after UpdateROM, and with an empty firmwareUrl nothing is sent and
                // the button stays disabled.
                mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                mDeviceAgent.update(mDeviceAgent.mUpdateInfo.updateUrl);
            } else if ("3".equals(mDeviceAgent.mUpdateInfo.updateType)
                    || "4".equals(mDeviceAgent.mUpdateInfo.updateType)) {
                String downloadUrl = mDeviceAgent.mUpdateInfo.firmwareUrl;
                if (!TextUtils.isEmpty(downloadUrl)) {
                    mDeviceAgent.UpdateROM(downloadUrl);
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
            }
        }
    }

    /**
     * Polls the agent every two seconds on a pool thread until it reports at least 100, showing 60
     * plus the reported value, e.g. 20 gives 80.
     */
    private void requestUpdatePercent() {
        ThreadPoolWrap.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                int percent = 0;
                while (percent < 100) {
                    percent = mDeviceAgent.getUpdatePercent();
                    // The bar is set on the UI thread, and only while the fragment is attached.
                    if (getActivity() != null) {
                        final int progress = percent;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mProgressView.setProgress(DOWNLOAD_PROGRESS + progress);
                            }
                        });
                    }
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
