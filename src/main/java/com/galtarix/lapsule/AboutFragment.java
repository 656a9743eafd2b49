/*
 * Shows the app name and version, offers a manual update check through PgyUpdateManager, and opens
 * a support screen in the settings frame. When the view is built, checkAppUpdate reads a stored
 * flag and may post MSG_NEED_UPDATE. The update listener callbacks and the dialog buttons also
 * post their results to mHandler instead of changing views themselves. The handler either reveals
 * the update hint image or shows a "no update" toast. The fragment expects a SettingActivity host
 * that owns a setting_frame container.
 */
package com.galtarix.lapsule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import ly.count.android.api.Countly;

public class AboutFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = AboutFragment.class.getName();

	private TextView versionText;
	private RelativeLayout check_new_version;
	private RelativeLayout tech_support;
	private ImageView update_hint;
	/**
	 * Message codes shared by checkAppUpdate, the update listener, the dialog buttons and
	 * mHandler; only these two values are acted on.
	 */
	private final static int MSG_NOT_NEED_UPDATE = 101;
	private final static int MSG_NEED_UPDATE = 102;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		versionText = (TextView) view.findViewById(R.id.versionText);

		check_new_version = (RelativeLayout) view
				.findViewById(R.id.check_new_version);
		check_new_version.setOnClickListener(this);

		tech_support = (RelativeLayout) view.findViewById(R.id.tech_support);
		tech_support.setOnClickListener(this);
		update_hint = (ImageView) view
				.findViewById(R.id.new_app_soft_version_image);
		// Runs after update_hint is assigned, because the message it may post makes the handler
		// touch that view.
		checkAppUpdate();
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host must be a SettingActivity; the cast throws for any other activity.
		SettingActivity activity = (SettingActivity) getActivity();
		// Element 3 of the setting_items_about array is used as the screen title.
		activity.setTitleText(getResources().getStringArray(
				R.array.setting_items_about)[3]);

		versionText.setText(getString(R.string.app_name) + " "
				+ LapsuleApplication.getInstance().getVersionName());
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

	@SuppressLint("ShowToast")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NEED_UPDATE: {
				Toast.makeText(getActivity(), R.string.need_update_no,
						Toast.LENGTH_LONG).show();
				break;
			}
			case MSG_NEED_UPDATE: {
				update_hint.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};

	/*
	 * 检查app更新，有更新则提示用户点击下载
	 */
	public void checkAppUpdate() {
		Message msg = new Message();
		SharedPreferences readPrefs = getActivity().getSharedPreferences(
				"update_data", getActivity().MODE_PRIVATE);
		// A missing key yields the "" default, so no hint is shown. Only a case-insensitive "yes"
		// reveals the hint. Any other value does nothing and shows no toast.
		String needupdate = readPrefs.getString("needupdate", "");
		if (needupdate != null && !needupdate.isEmpty()) {
			if (needupdate.equalsIgnoreCase("yes")) {
				msg.what = MSG_NEED_UPDATE;
				mHandler.sendEmptyMessage(MSG_NEED_UPDATE);// 有更新
			}
		}
	}

	/*
	 * 用户点击"检查更新",跳转到下载界面
	 */
	public void downloadApk() {
		// The listener receives the result string and turns it into an AppBean. The positive
		// button passes that bean's download URL to startDownloadTask.
		PgyUpdateManager.register(getActivity(), new UpdateManagerListener() {
			@Override
			public void onUpdateAvailable(final String result) {
				// 将新版本信息封装到AppBean中
				final AppBean appBean = getAppBeanFromString(result);
				Message msg = new Message();
				msg.what = MSG_NEED_UPDATE;
				// The hint is revealed as soon as an update is found, before the user answers the
				// dialog.
				mHandler.sendEmptyMessage(MSG_NEED_UPDATE);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getResources().getString(R.string.app_find_new))
						.setMessage(
								getResources().getString(R.string.app_new_version));
				builder.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startDownloadTask(getActivity(),
										appBean.getDownloadURL());
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Message msg = new Message();
								msg.what = MSG_NOT_NEED_UPDATE;
								// Cancelling gives the same toast as when no newer version exists.
								mHandler.sendEmptyMessage(MSG_NOT_NEED_UPDATE);// 无需更新
							}
						});
				builder.show();
			}

			@Override
			public void onNoUpdateAvailable() {
				// 没有可供更新的app版本
				Message msg = new Message();
				msg.what = MSG_NOT_NEED_UPDATE;
				mHandler.sendEmptyMessage(MSG_NOT_NEED_UPDATE);
			}
		});
	}

	@Override
	public void onClick(View v) {

		FragmentTransaction ft;
		Fragment fragment;

		switch (v.getId()) {
		case R.id.check_new_version:
			downloadApk();
			break;
		case R.id.tech_support:
			// The support screen replaces setting_frame and is added to the back stack, so Back
			// returns here. commitAllowingStateLoss does not throw after the state is saved, but
			// then the change can be lost.
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			fragment = new LapsuleFragment();

			ft.replace(R.id.setting_frame, fragment);
			ft.addToBackStack(null);

			ft.commitAllowingStateLoss();
			break;

		default:
			break;
		}
	}

}
