package com.sellanix.actionviews;

import android.content.Context;
import android.widget.MediaController;

/**
 * Media controller of the video views, built on the context of the window it anchors in.
 */
public class CustomMediaController extends MediaController {

	public CustomMediaController(Context context) {
		super(context);
	}
}
