/*
 * Finds the DeviceAgent for the UDN passed in the intent, shows a TimerListFragment for it in
 * setting_frame, and offers setters for the title, the right-hand button text and that button's
 * click listener. The analytics session starts and stops with the activity.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;

import ly.count.android.api.Countly;

public class TimerPlayActivity extends BaseActivity
{
    public static final String UDN_KEY = "udn_key";
    private TextView mTitleTextView;
    private TextView mRightTextView;
    private DeviceAgent mDeviceAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The UDN is looked up in LapsuleApplication, and the agent found is handed to the
        // fragment.
        String udn = getIntent().getStringExtra(UDN_KEY);
        mApp=LapsuleApplication.getInstance();
        mDeviceAgent=mApp.getDeviceAgentByUDN(udn);
        // The layout must be set before initUI, which looks up the title and right-hand views in
        // it.
        setContentView(R.layout.activity_setting);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            TimerListFragment fragment = new TimerListFragment(mDeviceAgent);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_frame, fragment,TimerListFragment.TAG)
                    .commitAllowingStateLoss();
        }
        initUI();
    }
    private void initUI()
    {
        mTitleTextView= (TextView) findViewById(R.id.titleTextView);
        mRightTextView= (TextView) findViewById(R.id.rightText);
        // Entry 0 of setting_items_clock is the title of this screen.
        setTitleText(getResources().getStringArray(R.array.setting_items_clock)[0]);
    }
    public void setTitleText(String str)
    {
        mTitleTextView.setText(str);
    }
    public void setRightBtnText(String str)
    {
        mRightTextView.setText(str);
    }
    public void setRightClickListener(View.OnClickListener listener)
    {
        mRightTextView.setOnClickListener(listener);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart is paired with an onStop so the analytics session covers only the time the
        // activity is visible.
        Countly.sharedInstance().onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    protected  void onResume()
    {
        super.onResume();
    }
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public Handler getHandler() {
        return null;
    }
}
