/*
 * Shows the page given in the "url" argument in a WebView; links open in the same view, and the
 * progress bar shows while a page loads.
 */
package com.galtarix.lapsule;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewFragment extends Fragment {

	/**
	 * Argument key for the page to open.
	 */
	public static final String KEY_URL = "url";

	private WebView mWebView;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mProgressBar = view.findViewById(R.id.progressBar);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				webView.loadUrl(url);
				// Returning true after loading the URL here keeps each followed link inside this
				// WebView.
				return true;
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// Shown at the start of every page load, including links followed later.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first page loads only after the view exists.
		mWebView.loadUrl(getArguments().getString(KEY_URL));
	}
}
