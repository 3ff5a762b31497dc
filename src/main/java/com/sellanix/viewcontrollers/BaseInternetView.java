package com.sellanix.viewcontrollers;

import Helpers.Helper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

/**
 * The Online tab: shows the publisher's site (the defaultsite setting, held in
 * BaseGPApplication.DEFAULT_WEBSITE) in a web view. Links open inside the tab.
 */
public class BaseInternetView extends Activity {

	public static String TAG = "com.sellanix.viewcontrollers.BaseInternetView";

	protected WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		loadSite();
	}

	/**
	 * Loads the site; an empty setting leaves the page blank.
	 */
	protected void loadSite() {
		String site = BaseGPApplication.DEFAULT_WEBSITE;
		if (site != null && site.length() != 0) {
			Helper.oppLog(Log.DEBUG, TAG, "Loading " + site);
			webView.loadUrl(site);
		} else {
			Helper.oppLog(Log.ERROR, TAG, "No site set");
		}
	}
}
