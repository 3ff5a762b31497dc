/*
 * A FrameLayout adding no behaviour; each constructor only passes its arguments to FrameLayout,
 * covering creation in code, inflation from XML, and inflation with a default style.
 */
package com.caldetor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The ViewGroup around the store's Pager (R.id.pager_container), inflated from
 * b14_activity_base_store_view_controller_pager.
 */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context) {
		super(context);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
