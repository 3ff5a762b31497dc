package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sellanix.R;
import com.sellanix.ScrapSimpleIssue;
import com.sellanix.gp.GPEdition;

import java.util.ArrayList;

/**
 * The scrapbook's vertical list of saved pages (id imageScroller in scrap_gallery_layout). Each
 * page is a cell inflated from scrap_gallery_image with View and Delete buttons, which call the
 * listeners set by the scrapbook screen. When a drag ends the list settles on the nearest page.
 */
public class ScrapBookVerticalSnappingScrollView extends ScrollView {

	protected LinearLayout itemsLayout = null;
	protected ArrayList<ScrapSimpleIssue> featureItems = new ArrayList<ScrapSimpleIssue>();
	protected ScrapIssueViewSelected viewListener = null;
	protected ScrapIssueDeleteSelected deleteListener = null;

	public ScrapBookVerticalSnappingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setGetSelectedIssueViewListener(ScrapIssueViewSelected listener) {
		viewListener = listener;
	}

	public void setGetSelectedIssueDeleteListener(ScrapIssueDeleteSelected listener) {
		deleteListener = listener;
	}

	/**
	 * Replaces the cells with one per page. The cell is added to the list before setGallery, as
	 * GalleryImage reads its LinearLayout parameters while sizing the cover.
	 */
	public void setFeatureItems(ArrayList<ScrapSimpleIssue> items) {
		featureItems = items;
		itemsLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final ScrapSimpleIssue issue = items.get(i);
			issue.index = i;
			GalleryImage cell = new GalleryImage(getContext(), null) {
				@Override
				public void setGalleryLayout() {
					galleryLayout = (LinearLayout) View.inflate(getContext(), R.layout.scrap_gallery_image, null);
				}

				@Override
				public void setInitialButtonState(GPEdition ed) {
					// a saved page is always on disk: View and Delete
					setButtonState(3);
				}
			};
			itemsLayout.addView(cell, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			cell.setGallery(issue);

			OnClickListener view = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewListener != null) {
						viewListener.IssueViewSelected(issue);
					}
				}
			};
			cell.viewButton.setOnClickListener(view);
			cell.viewclicker.setOnClickListener(view);
			cell.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.IssueDeleteSelected(issue);
					}
				}
			});
		}
	}

	/**
	 * Lets each page load its cover when it is in view.
	 */
	public void refreshCovers(int ypos) {
		for (int i = 0; i < featureItems.size(); i++) {
			featureItems.get(i).refreshCover(ypos, getHeight(), i);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					refreshCovers(getScrollY());
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			snapToNearestItem();
		}
		return handled;
	}

	/**
	 * The drag decides where the list stops, so a fling does not carry it on.
	 */
	@Override
	public void fling(int velocityY) {
	}

	/**
	 * Scrolls to the top of the page whose top is nearest the current position.
	 */
	public void snapToNearestItem() {
		int y = getScrollY();
		int target = y;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			int top = itemsLayout.getChildAt(i).getTop();
			if (Math.abs(top - y) < best) {
				best = Math.abs(top - y);
				target = top;
			}
		}
		smoothScrollTo(0, target);
		refreshCovers(target);
	}
}
