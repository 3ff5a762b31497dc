package com.sellanix.views;

import com.sellanix.ScrapSimpleIssue;

/**
 * Called when the View button of a scrapbook page is pressed.
 */
public interface ScrapIssueViewSelected {
	public void IssueViewSelected(ScrapSimpleIssue issue);
}
