package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView built on the application context, so that a web view kept alive (by the web engine or
 * a static reference) does not hold on to the activity that showed it. destroy() first takes it
 * out of its parent.
 */
public class NonLeakingWebView extends WebView {

	public NonLeakingWebView(Context context) {
		super(context.getApplicationContext());
	}

	public NonLeakingWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}

	public NonLeakingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
	}

	@Override
	public void destroy() {
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		super.destroy();
	}
}
