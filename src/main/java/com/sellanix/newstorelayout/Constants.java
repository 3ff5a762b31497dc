package com.sellanix.newstorelayout;

/**
 * Cover sizes in the front-gallery scrubbers, in dp; MySize multiplies them by the screen scale.
 * A portrait cover is 150 by 200 (the 0.75 ratio of the covers), the vertical scrubber is one cover wide.
 */
public class Constants {

	public static final double SCRUBBER_IMAGE_WIDTH_PORT = 150.0;
	public static final double SCRUBBER_IMAGE_HEIGHT_PORT = 200.0;
	public static final double VERTICAL_SCRUBBER_WIDTH = 150.0;
}
