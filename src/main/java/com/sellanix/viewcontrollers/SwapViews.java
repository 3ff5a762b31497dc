package com.sellanix.viewcontrollers;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sellanix.Flip3dAnimation;

/**
 * Second half of a card flip between two views: shows view2 (isFirstImage) or view1 (otherwise),
 * hides the other, and turns the shown one from edge-on back to face the reader.
 */
final class SwapViews implements Runnable {
	private final boolean mIsFirstView;
	private final View view1;
	private final View view2;

	public SwapViews(boolean isFirstView, View view1, View view2) {
		mIsFirstView = isFirstView;
		this.view1 = view1;
		this.view2 = view2;
	}

	public void run() {
		View shown = mIsFirstView ? view2 : view1;
		View hidden = mIsFirstView ? view1 : view2;
		final float centerX = shown.getWidth() / 2.0f;
		final float centerY = shown.getHeight() / 2.0f;
		hidden.setVisibility(View.INVISIBLE);
		shown.setVisibility(View.VISIBLE);
		shown.requestFocus();
		Flip3dAnimation rotation = mIsFirstView
				? new Flip3dAnimation(-90, 0, centerX, centerY)
				: new Flip3dAnimation(90, 0, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		shown.startAnimation(rotation);
	}
}
