package com.sellanix.bookmark;

import com.sellanix.gp.GPDocument;

import java.io.Serializable;

/**
 * A bookmarked page: the document, the page and segment to return to, and the reader's note.
 * Saved with the bookmark list by Java serialisation.
 */
public class BookmarkItem implements Serializable
{
	static final long serialVersionUID = 1L;

	public GPDocument doc;
	public String documentID;
	public String documentName;
	public int documentPage;
	public int documentSegment;
	/** 1 portrait, 2 landscape */
	public int documentOrientation;
	public String documentDescription;
	public boolean selected = false;

	public BookmarkItem(GPDocument doc, int page, int segment, int orient, String description)
	{
		this.doc = doc;
		this.documentID = doc.getDocID();
		this.documentName = doc.getDocName();
		this.documentPage = page;
		this.documentSegment = segment;
		this.documentOrientation = orient;
		this.documentDescription = description;
	}
}
