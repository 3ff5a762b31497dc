package com.sellanix.actionviews;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The pager of a slide show. A single tap goes to slideShowView.tapped and a double tap to
 * doubleTapped; swipes page as in DirectionalViewPager. While allowPinchAndZoom is set, gestures
 * with two or more fingers are left to the slide underneath.
 */
public class MyDirectionalSlideViewPager extends DirectionalViewPager {

	public boolean allowPinchAndZoom = false;
	private slideShowView slideShow = null;
	private GestureDetector gestures;

	public MyDirectionalSlideViewPager(Context context) {
		super(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (slideShow != null)
					slideShow.tapped();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (slideShow != null)
					slideShow.doubleTapped();
				return true;
			}
		});
	}

	public void setSlideShowView(slideShowView v) {
		slideShow = v;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (allowPinchAndZoom && ev.getPointerCount() > 1)
			return false;
		return super.onInterceptTouchEvent(ev);
	}
}
