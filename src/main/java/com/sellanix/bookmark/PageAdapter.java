package com.sellanix.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

/**
 * The pages of the chosen section in the bookmark menu. Its content is every page of the issue
 * (BasePageViewController.pages), so a row's position is the page's index there; pages outside
 * the section (BasePageViewController.availablePages) get an empty row of no height. Rows look
 * like bookmark rows without their buttons; a tap on one jumps to its page.
 */
public class PageAdapter extends BookmarkAdapter {

	public PageAdapter(ArrayList<BookmarkItem> content, BaseBookmarkViewController baseBookmarkViewController) {
		super(content, baseBookmarkViewController);
	}

	public boolean isInSection(int position) {
		ArrayList<GPDocument> section = BasePageViewController.availablePages;
		return section != null && section.contains(content.get(position).doc);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int shown = 0;
		for (int i = 0; i < content.size(); i++)
			if (isInSection(i))
				shown++;
		ListView list = controller.bookmarklist;
		list.getLayoutParams().height = Math.min(shown, MAX_VISIBLE_ROWS) * ITEM_HEIGHT;
		list.requestLayout();
	}

	@Override
	public boolean isEnabled(int position) {
		return isInSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isInSection(position)) {
			View empty = new View(parent.getContext());
			empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			return empty;
		}
		View row = super.getView(position, null, parent);
		row.findViewById(R.id.viewButton).setVisibility(View.GONE);
		row.findViewById(R.id.selectButton).setVisibility(View.GONE);
		return row;
	}
}
