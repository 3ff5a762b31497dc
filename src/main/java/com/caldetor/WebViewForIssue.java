/*
 * Mutable pair of an issue ID and a WebView, kept in StoreRequestHandler's reference list.
 */
package com.caldetor;

import android.webkit.WebView;

public class WebViewForIssue {
	
	public WebView webView;
	public int issueID;
	
	public WebViewForIssue(WebView _webView, int _issueID){
		webView = _webView;
		issueID = _issueID;
	}

}
