/*
 * Turns each page selection of the reader's pager into a featureChanged call on the controller
 * given through setBasePageViewController, adding the 1-based segment showing on that page; until
 * a controller is set, selections are dropped.
 */
package com.sellanix.viewcontrollers;

import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;

/**
 * Listens to the reader's page pager: a newly selected page goes to
 * BasePageViewController.featureChanged with the (1-based) segment its segment pager shows.
 */
public class FeatureOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private BasePageViewController basePageViewController = null;

	public void setBasePageViewController(BasePageViewController controller) {
		basePageViewController = controller;
	}

	@Override
	public void onPageSelected(int position) {
		if (basePageViewController == null)
			return;
		// Segment 1 is the fallback when the shared pager view or the view at this position is
		// null; otherwise getCurrentItem 2 gives segment 3.
		int segment = 1;
		if (BasePageViewController.view != null) {
			// The view at position is taken to be a segment pager as MyFeatureAdapter builds; any
			// other view type would throw ClassCastException here.
			DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(position);
			if (segments != null)
				segment = segments.getCurrentItem() + 1;
		}
		basePageViewController.featureChanged(position, segment);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
