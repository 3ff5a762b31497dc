/*
 * Animation listener for a two-view transition. When the animation ends it posts SwapViews for the
 * pair, reloads the page viewer's current segment image, and removes the child at index 1 of the
 * current segment layout, which must have at least two children.
 */
package com.sellanix.viewcontrollers;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class DisplayView implements Animation.AnimationListener{
	View view1;
	View view2;
	public DisplayView(View view1, View view2) {
		this.view1 = view1;
		this.view2 = view2;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// post defers the swap to view1's queue, so the reload and removal below happen before it.
		view1.post(new SwapViews(true, view1, view2));

		BasePageViewController.basePageViewControllerContext.reloadImageForCurrentSegment(false);
		
		 RelativeLayout rl = 	BasePageViewController.basePageViewControllerContext.findCurrentSegmentView();
		
		rl.removeViewAt(1);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
