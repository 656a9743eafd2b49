/*
 * Edits either the display name or the password of one device, chosen by the extras on the
 * launching intent. onCreate reads the edit mode and a UDN, looks up the matching DeviceAgent
 * through mApp, then builds the UI. The title bar's right-hand text acts as the save button. A new
 * name is applied and the screen closes at once. A new password is applied only after the user
 * confirms a warning dialog, and the screen stays open.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;

public class SetDeviceInfoActivity extends BaseActivity {
    /**
     * Intent extra key for the edit mode, expected to be EDIT_TYPE_NAME or EDIT_TYPE_PASSWORD.
     */
    public static final String EDIT_TYPE_KEY = "type_key";
    public static final int EDIT_TYPE_NAME = 0;
    public static final int EDIT_TYPE_PASSWORD = 1;
    public static final String UDN_KEY = "udn_key";

    private TextView mTitleRightText;
    private EditText mEditText;
    private int mEditType;
    private DeviceAgent mDeviceAgent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_name_activity);
        // A missing extra falls back to name editing.
        mEditType = getIntent().getIntExtra(EDIT_TYPE_KEY, EDIT_TYPE_NAME);
        String udn = getIntent().getStringExtra(UDN_KEY);
        // Stays null if no agent matches the UDN, so the prefill and save paths both check for
        // null.
        mDeviceAgent = mApp.getDeviceAgentByUDN(udn);
        initUI();
    }

    public void initUI() {
        TextView titleView = (TextView) findViewById(R.id.titleTextView);
        mTitleRightText = (TextView) findViewById(R.id.rightText);
        mEditText = (EditText) findViewById(R.id.editText);
        mTitleRightText.setText(R.string.set_edit_save);
        mTitleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSave();
            }
        });
        switch (mEditType){
            case EDIT_TYPE_NAME:
                titleView.setText(R.string.set_device_name);
                if (mDeviceAgent != null) {
                    mEditText.setText(mDeviceAgent.getDeviceName());
                }
                break;
            // The password field starts empty rather than showing the current value.
            case EDIT_TYPE_PASSWORD:
                titleView.setText(R.string.set_device_password);
                break;
            default:
                break;
        }
    }

    private void editSave() {
        // With no agent, tapping save does nothing and the screen stays open.
        if (mDeviceAgent == null) {
            return;
        }
        switch (mEditType){
            case EDIT_TYPE_NAME:
                mDeviceAgent.setDeviceName(mEditText.getText().toString());
                finish();
                break;
            case EDIT_TYPE_PASSWORD:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.set_device_password_warning).setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on OK, while Cancel just dismisses the dialog; the activity is
                        // not finished afterwards.
                        mDeviceAgent.setDevicePassword(mEditText.getText().toString());
                    }
                }).create().show();
                break;
            default:
                break;
        }
    }

    /**
     * This screen supplies no Handler to BaseActivity.
     */
    @Override
    public Handler getHandler() {
        return null;
    }
}
