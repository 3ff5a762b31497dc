package com.sellanix.views;

import android.view.View;

import com.sellanix.SimpleIssue;

/**
 * A gallery view that can show a selected issue and a row of filter tabs.
 */
public interface ITabView {
	public void changeSelectedIssueContent(SimpleIssue simpleIssue);
	public void assigntabFilters();
	public void highlightSelectedTab(View selectedtab);
	public boolean ShouldWeShowTabs();
}
