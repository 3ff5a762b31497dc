package com.sellanix.actionviews;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Web view of the widgets. With scrolling off (setAllowScroll(0)) drags are swallowed, while taps
 * still reach the page.
 */
public class OppWebView extends WebView {

	private int allowScroll = 1;

	public OppWebView(Context context) {
		super(context);
		getSettings().setAllowFileAccess(true);
	}

	public void setAllowScroll(int allow) {
		allowScroll = allow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (allowScroll == 0 && ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.onTouchEvent(ev);
	}
}
