/*
 * Login form that swaps itself for the sign-up or reset-password fragment in the host's
 * fragment_frame and runs the login request off the UI thread. login shows progress, disables the
 * button, and asks the agent to log in on ThreadPoolWrap. Back on the UI thread, only the exact
 * string "ok" counts as success: it shows a toast and finishes the activity. Any other result is
 * shown as the error text and the form is re-enabled. The fragment needs LoginActivity as its host
 * and ties Countly session tracking to its own start and stop.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galtarix.utils.ThreadPoolWrap;

import ly.count.android.api.Countly;

public class LoginFragment extends Fragment implements View.OnClickListener {

	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private View mLoginButton;
	private View mSignupButton;
	private View mResetPasswordButton;
	private View mProgressBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		initUI(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires LoginActivity as the host; any other activity throws
		// ClassCastException here.
		LoginActivity activity = (LoginActivity) this.getActivity();
		activity.setTitleText(getString(R.string.login_title));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so the Countly session follows the fragment's visibility.
		Countly.sharedInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	private void initUI(View view) {
		mUserNameEdit = (EditText) view.findViewById(R.id.usernameEdit);
		mPasswordEdit = (EditText) view.findViewById(R.id.passwordEdit);

		mLoginButton = view.findViewById(R.id.loginButton);
		mSignupButton = view.findViewById(R.id.signupBtn);
		mResetPasswordButton = view.findViewById(R.id.resetPasswordBtn);
		mProgressBar = view.findViewById(R.id.progressbar);
		mLoginButton.setOnClickListener(this);
		mSignupButton.setOnClickListener(this);
		mResetPasswordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:
			login();
			break;
		case R.id.signupBtn:
			Fragment fragment = new SignUpFragment();
			getFragmentManager().beginTransaction();
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_frame, fragment, SignUpFragment.TAG);
			// Adding to the back stack lets Back return to the login form.
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		case R.id.resetPasswordBtn:
			fragment = new ResetPasswordFragment();
			ft = this.getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_frame, fragment, SignUpFragment.TAG);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	private void login() {
		// The button stays disabled until a failed result re-enables it, which prevents a second
		// request while one is running.
		mProgressBar.setVisibility(View.VISIBLE);
		mLoginButton.setEnabled(false);
		// Both fields are read on the UI thread and kept as final copies for the pool task.
		final String username = mUserNameEdit.getText().toString();
		final String password = mPasswordEdit.getText().toString();
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {

			@Override
			public void run() {
				final String result = LapsuleApplication.getInstance().mLapsuleAgent.login(username, password);
				// When the fragment has been detached by the time the agent returns, the result is
				// dropped and nothing on screen changes.
				// The activity is kept, as the fragment may be detached before the posted task runs.
				final Activity activity = getActivity();
				if (activity != null)
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Comparing from the literal treats a null result as failure without
							// throwing.
							if ("ok".equals(result)) {
								Toast.makeText(activity, R.string.login_ok, Toast.LENGTH_SHORT).show();
								activity.finish();
							} else {
								Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
								mProgressBar.setVisibility(View.GONE);
								mLoginButton.setEnabled(true);
							}
						}
					});
			}
		});
	}

}
