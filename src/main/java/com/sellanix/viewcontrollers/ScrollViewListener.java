package com.sellanix.viewcontrollers;

/**
 * Hears the scrolling of an IObservableScrollView.
 */
public interface ScrollViewListener {
	void onScrollChanged(IObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
