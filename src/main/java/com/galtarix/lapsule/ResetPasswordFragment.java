/*
 * Reset-password form in LoginActivity: posts the e-mail through LapsuleAPIAgent.resetPassword off
 * the UI thread. The sign-on service confirms with a "detail" message; field errors are a failure.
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

public class ResetPasswordFragment extends Fragment implements View.OnClickListener {

	private EditText mEmailEdit;
	private View mResetButton;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
		mEmailEdit = (EditText) view.findViewById(R.id.emailEdit);
		mResetButton = view.findViewById(R.id.resetButton);
		mProgressBar = view.findViewById(R.id.progressbar);
		mResetButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((LoginActivity) getActivity()).setTitleText(getString(R.string.reset_title));
	}

	@Override
	public void onClick(View v) {
		// The button stays disabled until the answer comes, so a second tap cannot start another
		// request meanwhile.
		mProgressBar.setVisibility(View.VISIBLE);
		mResetButton.setEnabled(false);
		final String email = mEmailEdit.getText().toString();
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// The request runs on a pool thread, off the UI thread.
				final boolean ok = isConfirmed(LapsuleAPIAgent.resetPassword(email));
				// The fragment may have been detached while waiting; then the result is dropped
				// with no toast.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setVisibility(View.GONE);
							mResetButton.setEnabled(true);
							Toast.makeText(getActivity(), ok ? R.string.reset_passwd_ok : R.string.reset_passwd_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private static boolean isConfirmed(String response) {
		try {
			// True only for a JSON object whose "detail" is a string: {"detail":"sent"} gives
			// true, {"email":["invalid"]} gives false, and null or non-JSON text throws and gives
			// false.
			return new JSONObject(response).get("detail") instanceof String;
		} catch (Exception e) {
			return false;
		}
	}
}
