package com.sellanix.image_utilities;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view that shows one slide image (animated GIFs included) from a local HTML page.
 */
public class GifWebView extends WebView {

	public GifWebView(Context context) {
		super(context);
		getSettings().setAllowFileAccess(true);
	}
}
