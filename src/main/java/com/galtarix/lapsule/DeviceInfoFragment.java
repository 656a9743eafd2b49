/*
 * Shows device details fetched from the device over HTTP and offers rename, factory-reset and
 * upgrade actions. Creating the view shows a blocking spinner. onStart then sends an
 * "app_get_deviceinfo" request through HttpUtils on a new thread, parses the JSON reply into
 * fields and signals mHandler, which fills the text views on the main thread and closes the
 * spinner. The upgrade marker and the upgrade action both compare the device's externalSoftware
 * with DeviceDetailFragment.mBoxSoftVersion, so they depend on that fragment's earlier version
 * fetch. Reset and upgrade ask for confirmation before sending their request on a background
 * thread.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.server.HttpUtils;

import ly.count.android.api.Countly;

import org.json.JSONObject;

public class DeviceInfoFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = DeviceInfoFragment.class.getName();
    private RelativeLayout ResetDevice;
    private RelativeLayout DeviceName;
    private RelativeLayout SoftwareVersion;

    private TextView devicename;
    private TextView powerstatus;
    private TextView deviceid;
    private TextView softwareversion;
    private TextView tfstorage;
    private TextView availablespace;
    private TextView ipaddress;
    private TextView macaddress;
    private TextView btaddress;
    private ImageView newversionimage;
    private ImageView newidimage;
    private ProgressDialog isgetting;

    /**
     * Agent for the target device; setDeviceInfo and the request threads use it directly, so the
     * fragment is meant to be built with the agent constructor.
     */
    private DeviceAgent mDeviceAgent;

    /**
     * Values parsed from the device reply; externalSoftware is the integer field turned into text
     * so it can be compared with the version string.
     */
    private String externalSoftware;
    private String macAddr;
    private String ipaddr;
    private String deviceID;
    private String bluetooth;
    /**
     * These numbers from the reply are shown as plain integers, with no units added.
     */
    private int sdcardCapacity;
    private int availableSpace;
    private int electricity;

    /**
     * Message code meaning that a reply has been parsed and the views can be filled.
     */
    private static final int MSG_RESPONSE = 101;
    private static final int MSG_NO_RESPONSE = 102;

    public DeviceInfoFragment() {
    }

    public DeviceInfoFragment(DeviceAgent deviceagent) {
        mDeviceAgent = deviceagent;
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

    /** Called when the fragment is becoming visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
        // The request runs on a worker thread and repeats on every onStart, so each return to the
        // screen fetches again.
        new Thread(){

            @Override
            public void run() {
                HttpUtils util = new HttpUtils(mDeviceAgent);
                String requestHttpGetdeviceinfo=null;
                // The reply goes straight to the parser; a reply that is not a JSON object makes
                // parsing throw, which is caught there.
                requestHttpGetdeviceinfo =  util.sendPostMessage("app_get_deviceinfo");
                parseJsonWithJsonObject(requestHttpGetdeviceinfo);

            }
        }.start();

        Countly.sharedInstance().onStart();
    }

    /**
     * All fields are read before the signal is sent. No reply, a missing key or a wrong type throws
     * an exception, which is caught; MSG_NO_RESPONSE then closes the spinner and the views keep
     * their layout text.
     */
    private void parseJsonWithJsonObject(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Concatenating with "" gives decimal text, so 203 becomes "203", which is then
            // compared as a string with mBoxSoftVersion.
            externalSoftware =""+jsonObject.getInt("externalSoftware");
            macAddr = jsonObject.getString("macAddr");
            ipaddr = jsonObject.getString("ipaddr");
            deviceID = jsonObject.getString("deviceID");
            bluetooth = jsonObject.getString("bluetooth");
            sdcardCapacity = jsonObject.getInt("sdcardCapacity");
            availableSpace = jsonObject.getInt("AvailableSpace");
            electricity = jsonObject.getInt("electricity");
            Message msg = new Message();
            msg.what = MSG_RESPONSE;
            // The fields are written on the worker thread and read on the main thread once the
            // handler runs.
            mHandler.sendEmptyMessage(MSG_RESPONSE);
        }catch (Exception e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_NO_RESPONSE);
        }
    }

    /** Called when the fragment is no longer visible to the user. */
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);

        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DeviceDetailActivity activity = (DeviceDetailActivity) getActivity();
        String[] strArray = getResources().getStringArray(R.array.setting_items_device);
        // The cast assumes a DeviceDetailActivity host; the title is the first device-settings
        // label, the same row that was tapped in DeviceDetailFragment to open this screen.
        activity.setTitleText(strArray[0]);
    }

   /**
    * Binds the rows and labels and attaches click handling. The spinner is not cancelable, so only
    * an MSG_RESPONSE or MSG_NO_RESPONSE message closes it.
    */
   public  void  initUI(View view){
       DeviceName =(RelativeLayout) view.findViewById(R.id.device_name);
	   DeviceName.setOnClickListener(this);
       ResetDevice =(RelativeLayout) view.findViewById(R.id.reset_device);
	   ResetDevice.setOnClickListener(this);
       SoftwareVersion =(RelativeLayout) view.findViewById(R.id.upgrade_softversion);
       SoftwareVersion.setOnClickListener(this);
       devicename =(TextView) view.findViewById(R.id.devicename);
       powerstatus =(TextView) view.findViewById(R.id.device_power_status);
       deviceid =(TextView) view.findViewById(R.id.deviceid);
       softwareversion =(TextView) view.findViewById(R.id.device_software_version);
       tfstorage =(TextView) view.findViewById(R.id.device_sd_card_storage);
       availablespace =(TextView) view.findViewById(R.id.device_space_available);
       ipaddress =(TextView) view.findViewById(R.id.device_ip_address);
       macaddress =(TextView) view.findViewById(R.id.device_mac_address);
       btaddress =(TextView) view.findViewById(R.id.device_bt_address);
       newversionimage =(ImageView) view.findViewById(R.id.new_soft_version_image);
       newidimage =(ImageView) view.findViewById(R.id.new_device_id_image);
       isgetting =new ProgressDialog(getActivity());
       isgetting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       isgetting.setCancelable(false);
	   isgetting.setCanceledOnTouchOutside(false);
       isgetting.setMessage(getResources().getString(R.string.get_device_info));
       isgetting.show();

   }
    /**
     * This Handler binds to the thread that constructs the fragment, so setDeviceInfo runs on that
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESPONSE:
                    //收到消息后，更新界面
                    setDeviceInfo();
                    // The spinner is dismissed only after the views are filled.
                    isgetting.dismiss();
                    break;
                case MSG_NO_RESPONSE:
                    isgetting.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    //设置设备信息
    private void setDeviceInfo() {
        // The id label first shows the agent's mDeviceId and is then overwritten by the deviceID
        // from the reply.
        devicename.setText(mDeviceAgent.getDeviceName());
        deviceid.setText(mDeviceAgent.mDeviceId);

        // The IP comes from the agent's device, not from the parsed ipaddr.
        String ip = DeviceAgent.getDeviceIP(mDeviceAgent.mDevice);
        ipaddress.setText(ip);
        powerstatus.setText(electricity + "");

        deviceid.setText(deviceID);

        softwareversion.setText(externalSoftware);
        Log.i("", "***********externalSoftware = " + externalSoftware);
        Log.i("", "***********mBoxSoftVersion = " + DeviceDetailFragment.mBoxSoftVersion);

        // Any difference marks an upgrade, not only an older version; this includes when
        // mBoxSoftVersion is still empty. For example, "203" against "204" shows the icon, and
        // nothing here hides it again.
        if (!externalSoftware.equals(DeviceDetailFragment.mBoxSoftVersion)){
            newversionimage.setVisibility(View.VISIBLE);
        }
        tfstorage.setText(sdcardCapacity+"");
        availablespace.setText(availableSpace+"");
        macaddress.setText(macAddr);
        btaddress.setText(bluetooth);
    }

    /**
     * 确认重置设备对话框
     */
    private void ShowConfirmResetDialog() {
        // A confirmed reset sends "app_start_recovery" and feeds the reply into the same parser; a
        // reply shaped like device info refills the views and dismisses the spinner.
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(getResources().getString(R.string.reset_confirm))
                .setPositiveButton(
                        getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        HttpUtils util = new HttpUtils(mDeviceAgent);
                                        String requestHttpSendResetDevice = null;
                                        requestHttpSendResetDevice = util.sendPostMessage("app_start_recovery");
                                        parseJsonWithJsonObject(requestHttpSendResetDevice);

                                   }
                                }.start();

                            }
                        }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
    }
    /**
     * 确认升级设备对话框
     */
    private void ShowConfirmUpdateDialog() {
        // A confirmed upgrade calls sendStartUpdateInfoToCgi on a new thread, and no result from
        // it is used.
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(getResources().getString(R.string.reset_update))
                .setPositiveButton(
                        getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        HttpUtils httpUtils = new HttpUtils(mDeviceAgent);
                                        httpUtils.sendStartUpdateInfoToCgi();
                                    }
                                }.start();

                            }
                        }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
    }

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the row that was tapped.
		switch (view.getId()) {
		case R.id.device_name:
			if(mDeviceAgent!=null){
				// Renaming is handed to SetDeviceInfoActivity with type_key 0 and the device UDN.
				Intent intent = new Intent(getActivity(),SetDeviceInfoActivity.class);
				intent.putExtra("type_key",0);
				String udn = DeviceAgent.getDeviceUDN(mDeviceAgent.mDevice);
				intent.putExtra(DeviceAgent.UDN_KEY,udn);
                Log.d(" ", " ddd"+ DeviceAgent.getDeviceUDN(mDeviceAgent.mDevice));
				startActivity(intent);
			}
			break;

		case R.id.reset_device:
			ShowConfirmResetDialog();
			break;

		case R.id.upgrade_softversion:

			// The toast appears when the agent or the activity is missing, or when the versions
			// match or externalSoftware has not been parsed yet.
			if (mDeviceAgent != null && getActivity()!=null) {
			    if (externalSoftware != null && !externalSoftware.equals(DeviceDetailFragment.mBoxSoftVersion)){
			        Log.i("", "~~~~~~~~~~~~~~ need to update");
                    ShowConfirmUpdateDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.no_update,Toast.LENGTH_SHORT).show();
                }
			} else {
				Toast.makeText(getActivity(), R.string.no_update,Toast.LENGTH_SHORT).show();
			}

			break;
		default:

			break;
		}
	}
}
