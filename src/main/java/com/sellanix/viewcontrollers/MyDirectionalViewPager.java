package com.sellanix.viewcontrollers;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The reader's page (feature) pager. While bookmark_locked is set, or the feature adapter's
 * horizontal scroll is locked, it stays on its page. A tap (a touch that neither moves beyond the
 * touch slop nor lasts as long as a long press) is handed to BasePageViewController.tapped with
 * the pager's coordinates.
 */
public class MyDirectionalViewPager extends DirectionalViewPager {

	/** While true the pager stays on its current page. */
	public static boolean bookmark_locked = false;

	private BasePageViewController basePageViewController = null;
	private float downX, downY;
	private long downTime;
	private boolean tapCandidate = false;
	private final int touchSlop;

	public MyDirectionalViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setBasePageViewController(BasePageViewController controller) {
		basePageViewController = controller;
	}

	private boolean isLocked() {
		if (bookmark_locked)
			return true;
		return getAdapter() instanceof MyFeatureAdapter && ((MyFeatureAdapter) getAdapter()).isHorizontalScrollLocked();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downTime = ev.getEventTime();
			tapCandidate = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			tapCandidate = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)
				tapCandidate = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapCandidate = false;
			break;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && tapCandidate) {
			tapCandidate = false;
			if (ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout() && basePageViewController != null)
				return basePageViewController.tapped((int) ev.getX(), (int) ev.getY()) || handled;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked())
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLocked())
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		return super.onTouchEvent(ev);
	}
}
