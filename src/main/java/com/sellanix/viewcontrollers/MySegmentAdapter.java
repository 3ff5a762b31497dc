package com.sellanix.viewcontrollers;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Items of one feature's segment pager: the page layouts built by
 * BasePageViewController.getRelativeLayoutForFeature. After a rotation (setForRotate) the segment
 * that was showing is built as a refresh, which jumps back to it.
 */
public class MySegmentAdapter extends PagerAdapter {

	private static int rotatePage = -1;
	private static int rotateSegment = -1;

	private final int featureIndex;
	private final BasePageViewController basePageViewController;

	public MySegmentAdapter(int featureIndex, BasePageViewController controller) {
		this.featureIndex = featureIndex;
		this.basePageViewController = controller;
	}

	/**
	 * @param page 0-based feature index showing before the rotation
	 * @param segment 0-based segment index showing before the rotation
	 */
	public static void setForRotate(int page, int segment) {
		rotatePage = page;
		rotateSegment = segment;
	}

	@Override
	public int getCount() {
		return basePageViewController.getNumSegmentsForFeatureIndex(featureIndex);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		boolean refresh = featureIndex == rotatePage && position == rotateSegment;
		if (refresh) {
			rotatePage = -1;
			rotateSegment = -1;
		}
		RelativeLayout rl = basePageViewController.getRelativeLayoutForFeature(featureIndex, position, refresh);
		((ViewGroup) container).addView(rl);
		return rl;
	}

	/**
	 * The page layout holds a scroll or frame view whose first child is the content layout with
	 * the page's web view and interactive views.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		RelativeLayout rl = (RelativeLayout) object;
		RelativeLayout crl = rl;
		if (rl.getChildCount() > 0 && rl.getChildAt(0) instanceof ViewGroup) {
			ViewGroup holder = (ViewGroup) rl.getChildAt(0);
			if (holder.getChildCount() > 0 && holder.getChildAt(0) instanceof RelativeLayout)
				crl = (RelativeLayout) holder.getChildAt(0);
		}
		basePageViewController.destroySegmentViews(crl, rl);
		((ViewGroup) container).removeView(rl);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
