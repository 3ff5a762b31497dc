package com.sellanix.views;

import com.sellanix.ScrapSimpleIssue;

/**
 * Called when the Delete button of a scrapbook page is pressed.
 */
public interface ScrapIssueDeleteSelected {
	public void IssueDeleteSelected(ScrapSimpleIssue issue);
}
