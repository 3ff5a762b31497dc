/*
 * Scroll view whose public mScrollable flag, when false, stops it from intercepting touches,
 * handling them or reporting that it can scroll vertically, so touches go to its children.
 */
package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls only while mScrollable is set (the reader sets it for tall pages).
 */
public class LockableScrollview extends ScrollView {

	public boolean mScrollable = true;

	public LockableScrollview(Context context) {
		super(context);
	}

	public LockableScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false declines the gesture from its DOWN onward, so later events of that
		// gesture do not come back to this view.
		if (!mScrollable)
			return false;
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return mScrollable && super.canScrollVertically(direction);
	}
}
