package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.gp.GPDocument;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.io.File;

/**
 * A content scroller: a long image scrolled inside its placement. An image taller than the
 * placement's shape scrolls up and down at the placement's width, a wider one sideways at its
 * height. With a page control it moves a placement at a time and the dots follow; with
 * invertScrollPosition it starts at the end.
 */
public class contentScrollerView extends BaseView {

	public static String TAG = "com.sellanix.actionview.contentScrollerView";

	public contentScrollerAction ScrollerAction = null;
	public PageControlView pageControl = null;
	public double scalingRatio = 1;
	public boolean vertical = true;
	public int numPages = 0;
	public FrameLayout scroller = null;
	public ImageView image = null;

	public contentScrollerView(Context context, contentScrollerAction action, BasePageViewController controller, GPTabletActionPlacement pl, double ratio) {
		super(context);
		ScrollerAction = action;
		parentController = controller;
		placement = pl;
		scalingRatio = ratio;
	}

	/**
	 * Shows the retina image when it is there, else the plain one. Nothing shows when neither is.
	 */
	public void loadScrollerImage(String issueFolder, String fileName, String highResFileName, final boolean invert) {
		removeAllViews();
		String path = issueFolder + "/" + highResFileName;
		if (!new File(path).exists())
			path = issueFolder + "/" + fileName;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			Helper.oppLog(Log.DEBUG, TAG, "missing scroller image " + path);
			return;
		}
		final int viewW = (int) (placement.width * scalingRatio);
		final int viewH = (int) (placement.height * scalingRatio);
		if (viewW <= 0 || viewH <= 0)
			return;
		vertical = ((double) o.outHeight / o.outWidth) >= ((double) viewH / viewW);
		int imgW, imgH;
		if (vertical) {
			imgW = viewW;
			imgH = (int) ((double) o.outHeight * viewW / o.outWidth);
			numPages = (int) Math.ceil((double) imgH / viewH);
		} else {
			imgH = viewH;
			imgW = (int) ((double) o.outWidth * viewH / o.outHeight);
			numPages = (int) Math.ceil((double) imgW / viewW);
		}

		image = new ImageView(view_context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageBitmap(decodeSampled(path, imgW, imgH));
		scroller = vertical ? new ScrollView(view_context) : new HorizontalScrollView(view_context);
		scroller.setVerticalScrollBarEnabled(false);
		scroller.setHorizontalScrollBarEnabled(false);
		scroller.addView(image, new FrameLayout.LayoutParams(imgW, imgH));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		final int page = vertical ? viewH : viewW;
		final int maxScroll = Math.max(0, (vertical ? imgH - viewH : imgW - viewW));
		scroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
				if (pageControl != null)
					pageControl.setDots(currentPage(vertical ? y : x, page, maxScroll));
			}
		});
		if (ScrollerAction.pageControlType != 0) {
			scroller.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if (ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL)
						return false;
					// after the scroller has seen the lift, snap to the nearest page
					scroller.post(new Runnable() {
						public void run() {
							int at = vertical ? scroller.getScrollY() : scroller.getScrollX();
							scrollScroller(Math.min(maxScroll, currentPage(at, page, maxScroll) * page), true);
						}
					});
					return false;
				}
			});
		}
		if (pageControl != null)
			pageControl.setNumDots(numPages);
		if (invert) {
			scroller.post(new Runnable() {
				public void run() {
					scrollScroller(maxScroll, false);
				}
			});
		}
	}

	/** The page nearest the scroll offset; the end of the image counts as the last page. */
	public int currentPage(int offset, int page, int maxScroll) {
		if (offset >= maxScroll && numPages > 0)
			return numPages - 1;
		return (int) Math.round((double) offset / page);
	}

	private void scrollScroller(int offset, boolean smooth) {
		if (vertical) {
			if (smooth) ((ScrollView) scroller).smoothScrollTo(0, offset);
			else scroller.scrollTo(0, offset);
		} else {
			if (smooth) ((HorizontalScrollView) scroller).smoothScrollTo(offset, 0);
			else scroller.scrollTo(offset, 0);
		}
	}

	/**
	 * Paints the first screen of each content scroller of the segment into a page thumbnail (the
	 * last screen when the scroller starts at its end).
	 */
	public static Bitmap getAllcontentScrollerImagesResized(boolean isRetina, Bitmap tempbm, GPDocument doc, int seg, Boolean landscape, float scale) {
		if (doc == null || doc.getTabletActionList() == null)
			return tempbm;
		String folder = doc.getIssue()._getIssueFolder();
		for (GPTabletAction ta : doc.getTabletActionList()) {
			if (ta.getClass() != contentScrollerAction.class)
				continue;
			contentScrollerAction csa = (contentScrollerAction) ta;
			for (GPTabletActionPlacement pl : csa.tabletActionPlacementList) {
				if (pl.segment != seg || pl.isLandscape != landscape.booleanValue() || (pl.layername != null && pl.layername.length() > 0))
					continue;
				String name = "d" + doc.docID + "-s" + seg + "-" + (landscape ? "L" : "P") + "-" + csa.layerName;
				String ext = csa.transparentBackground ? ".png" : ".jpg";
				String path = folder + "/" + name + "@2x" + ext;
				if (!new File(path).exists())
					path = folder + "/" + name + ext;
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);
				if (o.outWidth <= 0 || o.outHeight <= 0 || pl.width <= 0 || pl.height <= 0)
					continue;
				// the part of the image the placement shows, as fractions of the image
				double shapeImg = (double) o.outHeight / o.outWidth, shapePl = (double) pl.height / pl.width;
				RectF part;
				if (shapeImg >= shapePl) {
					float f = (float) (shapePl / shapeImg);
					part = csa.invertScrollPosition ? new RectF(0, 1 - f, 1, 1) : new RectF(0, 0, 1, f);
				} else {
					float f = (float) (shapeImg / shapePl);
					part = csa.invertScrollPosition ? new RectF(1 - f, 0, 1, 1) : new RectF(0, 0, f, 1);
				}
				tempbm = paintInto(tempbm, path, part, thumbRect(isRetina, scale, pl.x, pl.y, pl.width, pl.height));
			}
		}
		return tempbm;
	}
}
