/*
 * Supplies the pages of a slide-show pager. The page count is whatever setNumSlides last stored.
 * Each page view is built by the attached slideShowView, added to the container, and returned as
 * its own key.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of a slide show: each page is the layout slideShowView.renderSlide builds for it.
 */
public class MySlideAdapter extends PagerAdapter {

	private int numSlides = 0;
	private Context ctx = null;
	private slideShowView slideShow = null;

	public void setNumSlides(int n) {
		numSlides = n;
	}

	public int getNumSlides() {
		return numSlides;
	}

	public void setCtx(Context context) {
		ctx = context;
	}

	public void setSlideShowView(slideShowView v) {
		slideShow = v;
	}

	@Override
	public int getCount() {
		return numSlides;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// setSlideShowView must have been called before the pager asks for a page.
		View slide = slideShow.renderSlide(position);
		((ViewGroup) container).addView(slide);
		return slide;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}
}
