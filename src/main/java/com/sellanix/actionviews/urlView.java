package com.sellanix.actionviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.urlAction;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * A web page shown in place on the page, at its placement (URL actions not opened by a tap).
 * A YouTube link asks once per page whether to watch it in the browser instead.
 */
public class urlView extends BaseView {

	public static String TAG = "com.sellanix.actionview.urlView";
	/** Reset by the reader on every page display. */
	public static boolean askedIfweWantToWatchYouTube = false;

	public urlAction UrlAction = null;
	public WebView webView = null;

	public urlView(Context context, urlAction action, BasePageViewController controller, GPTabletActionPlacement pl) {
		super(context);
		UrlAction = action;
		parentController = controller;
		placement = pl;
	}

	public void init() {
		webView = new WebView(view_context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setBackgroundColor(0);
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.loadUrl(UrlAction.url);

		if (isYouTube(UrlAction.url) && !askedIfweWantToWatchYouTube) {
			askedIfweWantToWatchYouTube = true;
			new AlertDialog.Builder(view_context)
					.setMessage("Watch this video in the browser?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BasePageViewController.basePageViewControllerContext.openInBrowser(UrlAction.url);
						}
					})
					.setNegativeButton("No", null)
					.show();
		}
	}

	public static boolean isYouTube(String url) {
		return url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"));
	}
}
