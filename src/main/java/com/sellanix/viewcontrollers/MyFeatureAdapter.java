/*
 * Supplies the reader's page pager with one vertically oriented segment pager per feature, each
 * backed by its own MySegmentAdapter. ctx and the controller are read in instantiateItem and in
 * the segment listener, so their setters must run before items are built. The vertical lock is
 * read live by every segment pager this adapter built, so changing it takes effect at their next
 * touch. The horizontal lock is only stored here and read by MyDirectionalViewPager through
 * isHorizontalScrollLocked.
 */
package com.sellanix.viewcontrollers;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Items of the reader's page pager: one vertical segment pager per feature (page position),
 * whose items come from a MySegmentAdapter. A segment change on the current feature goes to
 * BasePageViewController.segmentChanged.
 */
public class MyFeatureAdapter extends PagerAdapter {

	/**
	 * When set, a feature pager created for the current page opens at readerManager.scrollToSegment
	 * (the bookmarked segment) instead of its first segment.
	 */
	public static boolean SetScrollToBookMark = false;

	private int numFeatures = 0;
	private Context ctx = null;
	private BasePageViewController basePageViewController = null;
	private boolean verticalScrollLocked = false;
	private boolean horizontalScrollLocked = false;

	public void setNumFeatures(int num) {
		numFeatures = num;
	}

	public void setCtx(Context context) {
		ctx = context;
	}

	public void setBasePageViewController(BasePageViewController controller) {
		basePageViewController = controller;
	}

	public void setVerticalScrollLocked(boolean locked) {
		verticalScrollLocked = locked;
	}

	public void setHorizontalScrollLocked(boolean locked) {
		horizontalScrollLocked = locked;
	}

	public boolean isHorizontalScrollLocked() {
		return horizontalScrollLocked;
	}

	@Override
	public int getCount() {
		return numFeatures;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// The anonymous subclass checks the adapter-wide verticalScrollLocked flag before both
		// intercepting and handling touches, so a locked segment pager neither takes a drag from
		// its children nor scrolls.
		DirectionalViewPager segments = new DirectionalViewPager(ctx) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return !verticalScrollLocked && super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (verticalScrollLocked)
					return false;
				return super.onTouchEvent(ev);
			}
		};
		segments.setOrientation(1);
		MySegmentAdapter segmentAdapter = new MySegmentAdapter(position, basePageViewController);
		segments.setAdapter(segmentAdapter);
		// currentPage is 1-based and position 0-based, so currentPage 3 matches position 2, and
		// scrollToSegment 4 then opens segment index 3.
		if (SetScrollToBookMark && basePageViewController.readerManager.currentPage - 1 == position)
			segments.setCurrentItem(basePageViewController.readerManager.scrollToSegment - 1);
		segments.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int segment) {
				// only the feature on screen reports its segment
				if (basePageViewController.readerManager.currentPage - 1 == position)
					basePageViewController.segmentChanged(segment);
			}
		});
		((ViewGroup) container).addView(segments);
		return segments;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		DirectionalViewPager segments = (DirectionalViewPager) object;
		PagerAdapter segmentAdapter = segments.getAdapter();
		// Every segment layout the segment pager still holds goes through its adapter's
		// destroyItem, so destroySegmentViews runs for each, before the pager is removed from the
		// container.
		for (int i = 0; i < segments.getNumMItems(); i++)
			segmentAdapter.destroyItem((View) segments, segments.getNthMItemPosition(i), segments.getNthMItemObject(i));
		((ViewGroup) container).removeView(segments);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
