package com.sellanix.actionviews;

/**
 * One column of the contents scrubber ("washing line"): the thumbnails of up to three segments
 * of a page; s2 and s3 are null when the page has fewer segments.
 */
public class WashingLineScrubberEntry {
	public ScrubberEntry s1;
	public ScrubberEntry s2;
	public ScrubberEntry s3;

	public WashingLineScrubberEntry(ScrubberEntry s1, ScrubberEntry s2, ScrubberEntry s3) {
		this.s1 = s1;
		this.s2 = s2;
		this.s3 = s3;
	}
}
