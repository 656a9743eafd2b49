/*
 * Loads a service's authorization page in a WebView and completes the login once navigation
 * reaches a URL containing "code=". AuthWebViewClient intercepts every navigation. URLs with a
 * code go to handRedirect, and other URLs load in the same WebView with the progress bar shown.
 * sendAuth then requests mUrl with the code on a pool thread and stores the JSON reply in the
 * selected device agent. It toasts on success and pops the back stack. The arguments must carry
 * the three keys below.
 */
package com.galtarix.lapsule;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import ly.count.android.api.Countly;

import org.json.JSONObject;

public class AuthFragment extends Fragment {

	public static final String TAG = AuthFragment.class.getName();

	/**
	 * Argument keys filled by the screens that open this fragment.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_SERVICE_ID = "serviceid";
	public static final String KEY_SERVICE_NAME = "servicename";

	private WebView mWebView;
	private String mUrl = "";
	private String mServiceId = "";
	private String mServiceName = "";
	private View mProgressBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUrl = getArguments().getString(KEY_URL);
		mServiceId = getArguments().getString(KEY_SERVICE_ID);
		mServiceName = getArguments().getString(KEY_SERVICE_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.webview_fragment, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mWebView.setWebViewClient(new AuthWebViewClient());
		mProgressBar = view.findViewById(R.id.progressBar);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWebView.loadUrl(mUrl);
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

	private void handRedirect(String url) {
		// The code is everything after the first "code=". For "x?code=ab&s=1", index is 2 and
		// start is 7, so code becomes "ab&s=1", which keeps any later parameters.
		int codeIndex = "code=".length();
		int index = url.indexOf("code=");
		int start = index + codeIndex;
		// A URL without "code=", or one ending right after it, sends nothing.
		if (index == -1 || start >= url.length()) {
			return;
		}
		String code = url.substring(start);
		sendAuth(code);
	}

	private void sendAuth(final String code) {
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient httpClient = new HttpClient();
					// The code is added to the original auth URL as an extra "&code=" parameter.
					String response = httpClient.doGet(mUrl + "&code=" + code,
							null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
					// An empty reply or no selected device agent ends the task silently, leaving
					// the page open.
					if (!TextUtils.isEmpty(response)
							&& LapsuleApplication.getInstance()
									.getSelectDeviceAgent() != null) {
						JSONObject job = new JSONObject(response);
						// All five getString calls run before setUserInfo. A missing key therefore
						// throws JSONException before anything is stored.
						LapsuleApplication
								.getInstance()
								.getSelectDeviceAgent()
								.setUserInfo(mServiceId, mServiceName,
										job.getString("douban_user_id"),
										job.getString("name"),
										job.getString("access_token"),
										job.getString("refresh_token"),
										job.getString("session_expires"));
						LapsuleApplication.getInstance().getSelectDeviceAgent().getUserInfos();
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.login_ok,
										Toast.LENGTH_SHORT).show();

							}
						});
						getActivity().getSupportFragmentManager().popBackStack();
					}

				} catch (Exception e) {
					// Any network or JSON failure is only printed; the user stays on the page.
					e.printStackTrace();
				}
			}
		});
	}

	private class AuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("code=")) {
				handRedirect(url);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mWebView.loadUrl(url);
			}
			// Returning true means the WebView never follows a link on its own; this client
			// decides every navigation.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the spinner on a load error so it does not keep spinning.
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.contains("code=")) {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
		}

	}
}
