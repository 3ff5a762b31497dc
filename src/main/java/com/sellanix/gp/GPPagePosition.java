package com.sellanix.gp;

/**
 * One page position of the reader: a left document and, in a landscape spread, a right one. Each
 * side shows numSegments segments of its document from startSegment (0-based) on; a pinch page
 * shows one segment per position.
 */
public class GPPagePosition
{
	public GPDocument l_document = null;
	public GPDocument r_document = null;

	public int l_startSegment = 0;
	public int r_startSegment = 0;
	public int l_numSegments = 0;
	public int r_numSegments = 0;

	public boolean isPinch = false;

	/** -1, 0 or 1: how a lone pinch page sits in portrait */
	public int justifyPagePosition = 0;

	/** set when the page has Android-specific artwork that is shown without effects */
	public boolean suppressAnimations = false;

	public static GPPagePosition initWithDocument(GPDocument document, int startSegment, int numSegments)
	{
		GPPagePosition position = new GPPagePosition();
		position.l_document = document;
		position.l_startSegment = startSegment;
		position.l_numSegments = numSegments;
		return position;
	}

	public void setRightDocument(GPDocument document, int startSegment, int numSegments)
	{
		r_document = document;
		r_startSegment = startSegment;
		r_numSegments = numSegments;
	}
}
