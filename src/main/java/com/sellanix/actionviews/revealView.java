/*
 * Lets a finger wipe away a cover image to uncover a hidden image. init loads both images for the
 * placement's segment, orientation and content layer, keeps a view-sized copy of the cover, and
 * adds a child view. That child paints the hidden image with the cover on top, and its touches
 * call wipe, which clears holes in the copy.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.revealAction;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * A reveal: the "-obscure" image covers the "-reveal" image at the placement, and rubbing a
 * finger over it wipes the cover away where it passes.
 */
public class revealView extends BaseView {

	public static String TAG = "com.sellanix.actionview.revealView";
	/**
	 * Scaled by BasePageViewController.getScreenDensity() in wipe, so at a density of 2 each spot
	 * has a 48-pixel radius.
	 */
	private static final float BRUSH_DP = 24;

	public revealAction RevealAction = null;
	public SimpleImageInfo revealImageInfo = null;
	public SimpleImageInfo obscureImageInfo = null;
	public Bitmap revealBitmap = null;
	public Bitmap obscureBitmap = null;

	public revealView(Context context, revealAction action, BasePageViewController controller, GPTabletActionPlacement pl) {
		super(context);
		RevealAction = action;
		parentController = controller;
		placement = pl;
	}

	public void init() {
		GPDocument doc = parentController.readerManager.currentDoc.l_document;
		revealImageInfo = doc.getRevealImageInformation(placement.segment, placement.isLandscape, RevealAction.contentLayer);
		obscureImageInfo = doc.getRevealScratchImageInformation(placement.segment, placement.isLandscape, RevealAction.contentLayer);
		// Target size in pixels: a placement 200 wide at a scaling ratio of 1.5 gives w = 300.
		int w = (int) (placement.width * BasePageViewController.scalingRatio);
		int h = (int) (placement.height * BasePageViewController.scalingRatio);
		if (revealImageInfo != null)
			revealBitmap = decodeSampled(revealImageInfo.folder + "/" + revealImageInfo.filename, w, h);
		if (obscureImageInfo != null) {
			Bitmap b = decodeSampled(obscureImageInfo.folder + "/" + obscureImageInfo.filename, w, h);
			if (b != null && w > 0 && h > 0) {
				// a private copy at view size, so wiping it leaves the file alone
				obscureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				new Canvas(obscureBitmap).drawBitmap(b, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
				b.recycle();
			}
		}
		// The child view is still added; with neither bitmap it draws nothing and refuses touches.
		if (revealBitmap == null && obscureBitmap == null)
			Helper.oppLog(Log.DEBUG, TAG, "no artwork for reveal " + RevealAction.contentLayer);
		addView(new ScratchView(view_context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Clears a round spot of the cover at x,y (view pixels). */
	public void wipe(float x, float y) {
		if (obscureBitmap == null)
			return;
		Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR sets every pixel under the circle to fully transparent, so the hidden image drawn
		// beneath shows there.
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		new Canvas(obscureBitmap).drawCircle(x, y, BRUSH_DP * BasePageViewController.getScreenDensity(), eraser);
	}

	private class ScratchView extends View {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		ScratchView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Rect all = new Rect(0, 0, getWidth(), getHeight());
			// The hidden image must go first so the cover, with its cleared holes, lands on top.
			if (revealBitmap != null)
				canvas.drawBitmap(revealBitmap, null, all, paint);
			if (obscureBitmap != null)
				canvas.drawBitmap(obscureBitmap, null, all, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Without a cover the touch is refused, so it passes on to the views below.
			if (obscureBitmap == null)
				return false;
			// A move event batches several samples, and wiping each earlier one too keeps a fast
			// stroke continuous instead of a row of separate spots.
			for (int i = 0; i < ev.getHistorySize(); i++)
				wipe(ev.getHistoricalX(i), ev.getHistoricalY(i));
			wipe(ev.getX(), ev.getY());
			invalidate();
			// Claiming the down event keeps the rest of the gesture's move events coming here.
			return true;
		}
	}
}
