package com.sellanix.bookmark;

import Helpers.GraphicsHelper;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

/**
 * The sections in the bookmark menu, each in its colour (BasePageViewController
 * availableColours, by index). A tap on a row lists that section's pages.
 */
public class SectionAdapter extends BaseAdapter {

	protected final BaseBookmarkViewController controller;
	protected final ArrayList<SectionItem> content;
	public static int ROW_HEIGHT = (int) (44 * GraphicsHelper.GetDensity());

	public SectionAdapter(ArrayList<SectionItem> content, BaseBookmarkViewController baseBookmarkViewController) {
		this.content = content;
		controller = baseBookmarkViewController;
	}

	/** Each refresh also sizes the list: a row each, up to BookmarkAdapter.MAX_VISIBLE_ROWS. */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		ListView list = controller.bookmarklist;
		list.getLayoutParams().height = Math.min(content.size(), BookmarkAdapter.MAX_VISIBLE_ROWS) * ROW_HEIGHT;
		list.requestLayout();
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = BaseBookmarkViewController.parentactivity.getLayoutInflater().inflate(R.layout.section_list_layout, parent, false);
		TextView text = (TextView) row.findViewById(R.id.sectiontext);
		if (text.getTag() == null)
			text.setTag(text.getTextColors());
		text.setText(content.get(position).sectionname);
		ArrayList<Integer> colours = BasePageViewController.availableColours;
		if (colours != null && position < colours.size() && colours.get(position) != null)
			text.setTextColor(colours.get(position));
		else
			text.setTextColor((ColorStateList) text.getTag());
		return row;
	}
}
