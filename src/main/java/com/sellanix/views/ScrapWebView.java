package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view a gallery cell draws its cover in (id coverimage in the cell layouts).
 */
public class ScrapWebView extends WebView {

	public ScrapWebView(Context context) {
		super(context);
	}

	public ScrapWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
