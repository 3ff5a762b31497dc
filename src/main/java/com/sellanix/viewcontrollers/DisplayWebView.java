package com.sellanix.viewcontrollers;

import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

/**
 * Ends the first half of the in-app web bar flip: when the page pager has turned edge-on, the
 * pager and the web bar (the bar holding webView) swap places. isFirstImage is true when the web
 * bar opens and false when it closes.
 */
final class DisplayWebView implements Animation.AnimationListener {
	private final boolean isFirstImage;
	private final MyDirectionalViewPager pager;
	private final WebView webView;

	public DisplayWebView(boolean isFirstImage, MyDirectionalViewPager pager, WebView webView) {
		this.isFirstImage = isFirstImage;
		this.pager = pager;
		this.webView = webView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		View bar = BasePageViewController.webBar != null ? BasePageViewController.webBar : webView;
		pager.post(new SwapViews(isFirstImage, pager, bar));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
