package com.sellanix.viewcontrollers;

/**
 * A scroll view that reports its scrolling to a ScrollViewListener.
 */
public interface IObservableScrollView {
	void setScrollViewListener(ScrollViewListener scrollViewListener);

	int getScrollRange();

	void onScrollChanged(int x, int y, int oldx, int oldy);
}
