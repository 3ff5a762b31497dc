/*
 * Builds the row or column of page dots, places it inside the segment's view over a placement, and
 * lights one dot at a time. Either init calls build, which inflates a layout and sizes and
 * positions this view from the placement scaled by BasePageViewController.scalingRatio. It then
 * calls setNumDots with the slide count or the scroller's page count. setNumDots recreates the
 * dots and calls setDots, which only swaps each dot's image; numDots and currentDot hold the state
 * between calls.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellanix.R;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.PinchingWebView;

/**
 * The page dots of a slide show or content scroller, laid over the segment along the bottom edge
 * of the placement (type 2: down its right edge). The dot of the current page is lit.
 */
public class PageControlView extends RelativeLayout {

	public static final int PAGE_CONTROL_VERTICAL = 2;
	/**
	 * Thickness of the dot strip in dp; at density 2 it becomes 40 px.
	 */
	private static final int DOT_AREA_DP = 20;

	public LinearLayout dots = null;
	public int pageControlType = 0;
	public int numDots = 0;
	public int currentDot = 0;

	public PageControlView(Context context) {
		super(context);
	}

	public void init(int type, RelativeLayout segmentView, slideShowView view, GPTabletActionPlacement pl, slideshowAction sa) {
		build(type, segmentView, pl);
		setNumDots(sa.pictureList == null ? 0 : sa.pictureList.size());
	}

	public void init(int type, RelativeLayout segmentView, contentScrollerView view, GPTabletActionPlacement pl, contentScrollerAction csa) {
		build(type, segmentView, pl);
		// the number of pages is known once the scroller has loaded its image
		setNumDots(view.numPages);
	}

	private void build(int type, RelativeLayout segmentView, GPTabletActionPlacement pl) {
		pageControlType = type;
		boolean vertical = (type == PAGE_CONTROL_VERTICAL);
		LayoutInflater.from(getContext()).inflate(vertical ? R.layout.pagecontrolvert : R.layout.pagecontrol, this, true);
		// Inflating with attachToRoot makes the layout's root child 0 of this view, and that child
		// is taken as the LinearLayout that holds the dots.
		dots = (LinearLayout) getChildAt(0);

		double ratio = BasePageViewController.scalingRatio;
		int area = (int) (DOT_AREA_DP * BasePageViewController.getScreenDensity());
		int left = (int) ((int) (pl.x * ratio) + PinchingWebView.padLeft);
		double padTop = BasePageViewController.isTallPageButtedToTheTop() ? 0 : PinchingWebView.padTop;
		int top = (int) ((int) (pl.y * ratio) + padTop);
		int width = (int) (pl.width * ratio);
		int height = (int) (pl.height * ratio);

		RelativeLayout.LayoutParams lp;
		if (vertical) {
			lp = new RelativeLayout.LayoutParams(area, height);
			lp.leftMargin = left + width - area;
			lp.topMargin = top;
		} else {
			lp = new RelativeLayout.LayoutParams(width, area);
			lp.leftMargin = left;
			// For example, with y 100, height 300, ratio 1, no pad and a 40 px strip, topMargin is
			// 100 + 300 - 40 = 360, so the strip's bottom meets the placement's bottom.
			lp.topMargin = top + height - area;
		}
		if (segmentView != null)
			segmentView.addView(this, lp);
	}

	public void setNumDots(int n) {
		numDots = n;
		if (dots == null)
			return;
		// Old dots are removed first, so repeated calls never stack up dots.
		dots.removeAllViews();
		for (int i = 0; i < n; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			p.setMargins(4, 4, 4, 4);
			dots.addView(dot, p);
		}
		// a single page needs no dots
		setVisibility(n > 1 ? VISIBLE : GONE);
		// A dot index still in range is kept; if dot 4 of 5 was lit and n is now 3, dot 0 is lit.
		setDots(currentDot < n ? currentDot : 0);
	}

	public void setDots(int position) {
		currentDot = position;
		if (dots == null)
			return;
		// A position with no matching dot leaves every dot off.
		for (int i = 0; i < dots.getChildCount(); i++)
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.pagecontrolon : R.drawable.pagecontroloff);
	}
}
