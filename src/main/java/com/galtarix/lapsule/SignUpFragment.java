/*
 * Sign-up form in LoginActivity: posts e-mail, user name and password through
 * LapsuleAPIAgent.signup off the UI thread. The sign-on service answers a new account with its
 * user object (a "username" string); anything else, such as field errors, is a failure. On success
 * the form goes back to the login form.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.utils.ThreadPoolWrap;

import org.json.JSONObject;

public class SignUpFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "SignUpFragment";

	private EditText mEmailEdit;
	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private View mSignupButton;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signup, container, false);
		mEmailEdit = (EditText) view.findViewById(R.id.emailEdit);
		mUserNameEdit = (EditText) view.findViewById(R.id.usernameEdit);
		mPasswordEdit = (EditText) view.findViewById(R.id.passwordEdit);
		mSignupButton = view.findViewById(R.id.signupButton);
		mProgressBar = view.findViewById(R.id.progressbar);
		mSignupButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((LoginActivity) getActivity()).setTitleText(getString(R.string.sign_up_title));
	}

	@Override
	public void onClick(View v) {
		mProgressBar.setVisibility(View.VISIBLE);
		// Disabled until the answer comes so that a second tap cannot send the form again
		// meanwhile.
		mSignupButton.setEnabled(false);
		final String email = mEmailEdit.getText().toString();
		final String username = mUserNameEdit.getText().toString();
		final String password = mPasswordEdit.getText().toString();
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// The request runs on a pool thread, off the UI thread.
				final boolean ok = isUser(LapsuleAPIAgent.signup(email, username, password));
				// If the fragment was detached while waiting, the result is dropped with no toast.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setVisibility(View.GONE);
							mSignupButton.setEnabled(true);
							Toast.makeText(getActivity(), ok ? R.string.signup_ok : R.string.signup_fail,
									Toast.LENGTH_SHORT).show();
							if (ok) {
								// Pops the top back-stack entry, which returns to the previous
								// form only if this one was added with the back stack.
								getFragmentManager().popBackStack();
							}
						}
					});
				}
			}
		});
	}

	private static boolean isUser(String response) {
		try {
			// True only for a JSON object whose "username" is a string: {"username":"alice"} gives
			// true, {"email":["taken"]} gives false, and null or non-JSON text throws and gives
			// false.
			return new JSONObject(response).get("username") instanceof String;
		} catch (Exception e) {
			return false;
		}
	}
}
