/*
 * Sets up a web view activity for outside pages on top of OVXWebViewActivity. It assigns the
 * parent's fields before super.onCreate, so they are in place when the parent's onCreate runs, and
 * then enables JavaScript.
 */
package com.elnodex.omnivox.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

@SuppressLint("SetJavaScriptEnabled")
public class ExternalWebViewActivity extends OVXWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isSessionActive = false;
		isMainLaunch = false;
		useXWalk = false;
		webViewMode = ConnectionProtocol.HTTP;
		super.onCreate(savedInstanceState);
		webView.enableJavaScript(true);
		webView.setActive(true);
	}

	@Override
	public void onDestroy() {
		// The page is switched to about:blank before the web view is destroyed.
		webView.setActive(false);
		webView.loadPage("about:blank");
		webView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The web view is marked inactive on pause and stop and active again on resume.
		webView.setActive(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		webView.setActive(true);
		super.onResume();
	}

	@Override
	public void onStop() {
		webView.setActive(false);
		super.onStop();
	}
}
