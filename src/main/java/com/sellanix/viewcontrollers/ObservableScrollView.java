/*
 * Horizontal scroll view that passes each scroll change, after its own handling, to an optional
 * ScrollViewListener, and exposes its total content width through getScrollRange so x offsets can
 * be related to the whole width.
 */
package com.sellanix.viewcontrollers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The reader's contents scrubber: a horizontal scroll view that tells its ScrollViewListener
 * where it has scrolled to.
 */
public class ObservableScrollView extends HorizontalScrollView implements IObservableScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public int getScrollRange() {
		// computeHorizontalScrollRange is protected in View, so this public method is how outside
		// code reads the content width.
		return computeHorizontalScrollRange();
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The super call runs first so the view finishes its own scroll handling before the
		// listener hears of it; with no listener set the change goes unreported.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
