package com.sellanix.actionviews;

import android.support.v4.view.ViewPager;

/**
 * Tells the slide show which slide is now showing, so its position and page dots follow.
 */
public class SlideOnChangeListener implements ViewPager.OnPageChangeListener {

	private slideShowView slideShow = null;

	public void setSlideShowView(slideShowView v) {
		slideShow = v;
	}

	@Override
	public void onPageSelected(int position) {
		if (slideShow != null)
			slideShow.slideChanged(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
