package com.sellanix.viewcontrollers;

import android.widget.RelativeLayout;

import com.sellanix.views.PinchingWebView;

/**
 * One page layout the reader has built: where it sits (feature and segment, 0-based), its web
 * view and the HTML and base URL it was loaded with, so it can be reloaded or found again.
 */
public class PageInfo {
	public int featureindex;
	public int segmentindex;
	public boolean isPinch;
	public PinchingWebView webView;
	public String root;
	public String HTML;
	public RelativeLayout Layout;
}
