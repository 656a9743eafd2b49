/*
 * Hosts UpdateFragment for one device, found by the UDN passed in the "udn_key" extra, and closes
 * at once if that device has no agent or no update info. Other code reaches mHandler through
 * getHandler and posts MessageEvents codes that are forwarded to the fragment: finished, failed,
 * downloaded, and a fresh agent state.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;

import java.util.ArrayList;

public class UpdateActivity extends BaseActivity {
    private UpdateFragment mFragment;
    private TextView mTitleTextView;
    private DeviceAgent mDeviceAgent;
    /**
     * Codes 1 to 3 call into mFragment, which exists only when onCreate did not finish early.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MessageEvents.UPDATE_SUCCESS:
                    mFragment.updateFinish();
                    break;
                case MessageEvents.UPDATE_FAIL:
                    mFragment.updateFail();
                    break;
                case MessageEvents.UPDATE_DOWNLOADED:
                    mFragment.updateDownloaded();
                    break;
                case MessageEvents.RECEIVE_UPDATE_INFO:
                    DeviceAgent agent = (DeviceAgent) msg.obj;
                    // It is applied only when the agent in msg.obj has the same UDN as this
                    // activity's device; reports for other devices are ignored.
                    if (mDeviceAgent != null && mDeviceAgent.mDevice != null &&
                            agent != null && agent.mDevice != null) {
                        if (DeviceAgent.getDeviceUDN(mDeviceAgent.mDevice)
                                .equals(DeviceAgent.getDeviceUDN(agent.mDevice))) {
                            // The fragment shows the new state and then the activity closes.
                            setUpdateState(agent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        initUI();
        String udn = getIntent().getStringExtra(DeviceAgent.UDN_KEY);
        mDeviceAgent = mApp.getDeviceAgentByUDN(udn);
        if ((null == mDeviceAgent) || (mDeviceAgent.mUpdateInfo == null)) {
            finish();
        } else {
            mFragment = new UpdateFragment();
            Bundle bundle = new Bundle();
            // The agent is passed as the only element of a serializable list under
            // UpdateFragment.KEY_AGENT, which the fragment reads back with get(0).
            ArrayList<DeviceAgent> list = new ArrayList<DeviceAgent>();
            list.add(mDeviceAgent);
            bundle.putSerializable(UpdateFragment.KEY_AGENT, list);
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, mFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For the blocked types both the press and the release of the back key are consumed, so
        // the activity does not close.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (mDeviceAgent != null && mDeviceAgent.mUpdateInfo != null) {
                String updateType = mDeviceAgent.mUpdateInfo.updateType;
                // the back key is ignored for update types "2" and "4"
                if ("2".equals(updateType) || "4".equals(updateType)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void initUI() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mTitleTextView.setText(R.string.update);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private void setUpdateState(DeviceAgent agent) {
        mFragment.setUpdateInfo(agent);
        finish();
    }
}
