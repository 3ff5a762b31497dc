package com.sellanix;

import com.sellanix.gp.GPDocument;

/**
 * A scrapbook page in the scrapbook gallery: the saved document and its cover images.
 */
public class ScrapSimpleIssue extends SimpleIssue
{
	public GPDocument currentDoc;
	public String filenamehires;
	public boolean isCategoryMenuItem = false;
	public String issueCategory = "";

	public ScrapSimpleIssue(String pagename, GPDocument doc)
	{
		super(pagename, "");
		currentDoc = doc;
		if (doc != null)
		{
			ed = doc.issue;
		}
	}

	/**
	 * Lets the cell showing this page load its cover once it scrolls into view.
	 */
	public void refreshCover(int yposofscroller, int heightofscroller, int index)
	{
		if (view != null)
		{
			view.refreshCover(yposofscroller, heightofscroller, index);
		}
	}
}
