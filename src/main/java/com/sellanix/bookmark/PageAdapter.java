package com.sellanix.bookmark;

import android.view.View;
import android.view.ViewGroup;

import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

/**
 * The pages of the chosen section in the bookmark menu. BasePageViewController.populateSectionPages
 * fills the shared list with every page of the issue; each refresh keeps only the section's pages
 * (BasePageViewController.availablePages), so a row's position is its index in that list. Rows
 * look like bookmark rows without their buttons; a tap on one jumps to its page.
 */
public class PageAdapter extends BookmarkAdapter {

	public PageAdapter(ArrayList<BookmarkItem> content, BaseBookmarkViewController baseBookmarkViewController) {
		super(content, baseBookmarkViewController);
	}

	@Override
	public void notifyDataSetChanged() {
		ArrayList<GPDocument> section = BasePageViewController.availablePages;
		if (section != null) {
			for (int i = content.size() - 1; i >= 0; i--) {
				if (!section.contains(content.get(i).doc))
					content.remove(i);
			}
		}
		// also sizes the list to the rows
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, null, parent);
		row.findViewById(R.id.viewButton).setVisibility(View.GONE);
		row.findViewById(R.id.selectButton).setVisibility(View.GONE);
		return row;
	}
}
