/*
 * Adapts the bookmark list that BaseBookmarkViewController passes in, building each row from a
 * fresh layout. Each row gets a WebView thumbnail chosen by falling back through candidate image
 * files, scaled into an 80 dp box and shown through an HTML template. The static mode decides
 * whether a row shows a view button or a selection toggle. Toggling reports the selected count
 * back to the controller. Every notifyDataSetChanged also resizes the ListView to fit at most six
 * rows.
 */
package com.sellanix.bookmark;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {

	protected final BaseBookmarkViewController controller;
	protected final ArrayList<BookmarkItem> content;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SECTIONS = 1;
	/**
	 * Shares the value 1 with MODE_SECTIONS; getView only checks for MODE_NORMAL, so any other
	 * value shows the selection toggle.
	 */
	public static final int MODE_EDIT = 1;
	/**
	 * Static, so the mode is shared by every instance of this adapter.
	 */
	public static int mode = MODE_NORMAL;
	public static int deletecount = 0;
	public static int MAX_VISIBLE_ROWS = 6;
	/**
	 * 80 dp in pixels, e.g. 160 at density 2; getView may replace it with a measured row height.
	 */
	public static int ITEM_HEIGHT = (int) (80 * GraphicsHelper.GetDensity());

	public BookmarkAdapter(ArrayList<BookmarkItem> content,
			BaseBookmarkViewController baseBookmarkViewController) {
		this.content = content;
		controller = baseBookmarkViewController;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		recalculateHeight();
	}

	/**
	 * Example with ITEM_HEIGHT 160: 4 items give 640 px, and 9 items cap at 6 × 160 = 960 px so
	 * the list scrolls. No items collapse the list to 0.
	 */
	private void recalculateHeight() {
		ListView list = controller.bookmarklist;
		if (content.size() == 0) {
			list.getLayoutParams().height = 0;
		} else if (content.size() > MAX_VISIBLE_ROWS) {
			list.getLayoutParams().height = MAX_VISIBLE_ROWS * ITEM_HEIGHT;
		} else {
			list.getLayoutParams().height = content.size() * ITEM_HEIGHT;
		}
	}

	public void deselectAll() {
		for (BookmarkItem item : content) {
			item.selected = false;
		}
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (BookmarkItem item : content) {
			item.selected = true;
		}
		notifyDataSetChanged();
		// Reports the count so the controller can show delete and switch to deselect all.
		controller.showDeleteAndCancel(getDeleteCount(), content.size());
	}

	public void setNormalMode() {
		mode = MODE_NORMAL;
		notifyDataSetChanged();
	}

	public void setSectionMode() {
		mode = MODE_SECTIONS;
	}

	public void setEditMode() {
		mode = MODE_EDIT;
		// deselectAll also notifies, so rows redraw with toggles right away.
		deselectAll();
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

	/**
	 * Flips the item's selected flag, then notifies so the toggle redraws.
	 */
	public void setSelected(int position) {
		if (content.get(position).selected) {
			content.get(position).selected = false;
		} else {
			content.get(position).selected = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * Fills the shared template's placeholders. Sizes come in as device pixels and are divided by
	 * density, e.g. 160 px at density 2 becomes 80.
	 */
	private String buildHTMLPage(String fileurl, int iwidth, int iheight) {
		String htmltext = "" + BaseGPApplication.html_single_page;
		htmltext = htmltext.replace("_LEFTIMAGE_", fileurl);
		htmltext = htmltext.replace(
				"_IMAGEWIDTH_",
				""
						+ (int) (iwidth / BaseGPApplication.getAppContext()
								.getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace(
				"_IMAGEHEIGHT_",
				""
						+ (int) (iheight / BaseGPApplication.getAppContext()
								.getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_LEFTPAD_", "0");
		htmltext = htmltext.replace("_TOPPAD_", "0");
		return htmltext;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = BaseBookmarkViewController.parentactivity
				.getLayoutInflater();
		View listEntry = inflater.inflate(R.layout.bookmark_layout_list_view,
				null);
		WebView image = (WebView) listEntry.findViewById(R.id.image);
		image.setBackgroundColor(0);
		BookmarkItem bmi = content.get(position);
		String fileurl_l = null;

		GPDocument doc = bmi.doc;

		GPEdition issue = doc.issue;

		String issueFolder = "";

		if (issue != null) {
			issueFolder = issue._getIssueFolder();
		}

		// Candidates are tried in order: thumbnail, then Android page image, then segment file,
		// each first with the flag true and then false. Each later check is skipped once an
		// existing non-empty file is found. If none exist, the last path tried is used.
		fileurl_l = doc.getSegmentThumbnailPath(bmi.documentSegment,
				BasePageViewController.getIsLandscape(), true);
		if(!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,
                fileurl_l, true)) {
            fileurl_l = doc.getSegmentThumbnailPath(bmi.documentSegment,
                    BasePageViewController.getIsLandscape(), false);
        }
		// if no thumbnail exists, fall back to the android page image
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,
				fileurl_l, true)) {
			fileurl_l = doc.getSegmentAndroidPath(bmi.documentSegment,
					BasePageViewController.getIsLandscape(), true);
          
           if(!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,
                    fileurl_l, true)) {
                fileurl_l = doc.getSegmentAndroidPath(bmi.documentSegment,
                        BasePageViewController.getIsLandscape(), false);
            }
		}
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,
				fileurl_l, true)) {
			fileurl_l = doc.getSegmentFilePath(bmi.documentSegment,
					BasePageViewController.getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,
					fileurl_l, true)) {
				fileurl_l = doc.getSegmentFilePath(bmi.documentSegment,
						BasePageViewController.getIsLandscape(), false);
			}
		}
		RelativeLayout.LayoutParams p;

		double aspectRatio = 0;
		double iwidth = 0;
		double iheight = 0;
		double ratio = 0;
		int imageheight = (int) (80 * GraphicsHelper.GetDensity());
		SimpleImageInfo info = GPDocument.getImageSize((issueFolder) + "/",
				fileurl_l);
		// The longer side is scaled to the box. Example: a 600×800 image with a 160 px box gives a
		// height of 160, ratio 0.2 and width 120. Without image info, both sizes stay 0.
		if (info != null) {
			aspectRatio = info.getHeight() / info.getWidth();
			if (info.getHeight() > info.getWidth()) {
				iheight = (imageheight);
				ratio = (iheight / info.getHeight());
				iwidth = info.getWidth() * ratio;
			} else {
				iwidth = (imageheight);
				ratio = (iwidth / info.getWidth());
				iheight = info.getHeight() * ratio;
			}
		}

		p = new RelativeLayout.LayoutParams((int) iwidth, (int) iheight);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(p);
		String html = buildHTMLPage(fileurl_l, (int) iwidth, (int) iheight);
		// The issue folder is the base URL, so the image path in the HTML resolves inside it.
		image.loadDataWithBaseURL("file:///" + (issueFolder) + "/", html,
				"text/html", "UTF-8", null);
		image.setBackgroundColor(0);

		TextView titletext = (TextView) listEntry.findViewById(R.id.titletext);
		titletext.setText(bmi.documentName);
		TextView pagenumber = (TextView) listEntry.findViewById(R.id.pagenumber);
		pagenumber.setText("Page " + bmi.documentPage);
	
		TextView desc = (TextView) listEntry
				.findViewById(R.id.descriptiontext);
		desc.setText(bmi.documentDescription);
		Button viewbutton = (Button) listEntry.findViewById(R.id.viewButton);
		Button selectbutton = (Button) listEntry.findViewById(R.id.selectButton);
		// Normal mode shows only the view button; any other mode shows only the toggle, drawn to
		// match the item's selected flag.
		if (mode == MODE_NORMAL) {
			viewbutton.setVisibility(View.VISIBLE);
			selectbutton.setVisibility(View.INVISIBLE);
		} else {
			viewbutton.setVisibility(View.INVISIBLE);
			selectbutton.setVisibility(View.VISIBLE);
			if (bmi.selected) {
				selectbutton.setBackgroundResource(R.drawable.selectedbutton);
			} else {
				selectbutton.setBackgroundResource(R.drawable.deselectedbutton);

			}
		}

		selectbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// position is fixed when the row is built; the toggle then reports the new count
				// so delete and cancel update.
				setSelected(position);
				controller.showDeleteAndCancel(getDeleteCount(), content.size());
			}
		});
		viewbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Navigates before hiding; hidemenu also resets the list to bookmarks.
				BaseBookmarkViewController.parentactivity
						.jumpToPage(content.get(position).documentPage,content.get(position).documentSegment);
				BaseBookmarkViewController.hidemenu();
			}
		});
		
		/* Take the row height from a recycled row view */
		if(convertView!=null)
		{
		// That row's height replaces the density-based value for later recalculateHeight calls.
		ITEM_HEIGHT = convertView.getHeight();
		}
		return listEntry;
	}

	/**
	 * Counts the selected items on each call; the result is what the delete button label shows.
	 */
	public int getDeleteCount() {
		int deletecount = 0;
		for (BookmarkItem item : content) {
			if (item.selected) {
				deletecount++;
			}
		}
		return deletecount;

	}

}
