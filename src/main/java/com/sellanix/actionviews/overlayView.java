/*
 * Builds an image view over the page's placement from the overlay's artwork, fades it in on
 * request, and separately paints immediate overlays into a page thumbnail bitmap. The constructor
 * looks up the artwork once and decodes it at the scaled placement size. animateoverlay and
 * killAnimation act on this view, while the static painter walks the document's actions without
 * creating views.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.overlayAction;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * An overlay shown over the page at its placement while it is active (tapped, shaken or played
 * immediately). Its artwork is d<doc>-s<seg>-<L|P>-<contentLayer>[@2x].png|jpg in the issue folder;
 * OverlayImageInfo stays null when that file isn't there and then nothing is shown.
 */
public class overlayView extends BaseView {

	public static String TAG = "com.sellanix.actionview.overlayView";
	private static final int FADE_MS = 400;

	public overlayAction OverlayAction = null;
	public SimpleImageInfo OverlayImageInfo = null;
	public ImageView image = null;

	public overlayView(Context context, overlayAction action, BasePageViewController controller, GPTabletActionPlacement pl) {
		super(context);
		OverlayAction = action;
		parentController = controller;
		placement = pl;
		setLayoutParams(pageLayoutParams(pl.x, pl.y, pl.width, pl.height));

		GPDocument doc = controller.readerManager.currentDoc.l_document;
		// Same lookup arguments as the thumbnail painter below, so the page and its thumbnail show
		// the same file.
		OverlayImageInfo = doc.getImageInformation(pl.segment, pl.isLandscape, action.contentLayer, action.jpegContent);
		if (OverlayImageInfo != null) {
			double ratio = BasePageViewController.scalingRatio;
			// Decoded at the scaled placement size; FIT_XY then stretches the bitmap to fill the
			// view.
			Bitmap bm = decodeSampled(OverlayImageInfo.folder + "/" + OverlayImageInfo.filename, (int) (pl.width * ratio), (int) (pl.height * ratio));
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageBitmap(bm);
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			Helper.oppLog(Log.DEBUG, TAG, "no artwork for overlay " + action.contentLayer);
		}
	}

	/** Fades the overlay in. */
	public void animateoverlay() {
		// hasPlayed is set even when there is no artwork to fade.
		OverlayAction.hasPlayed = true;
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(FADE_MS);
		startAnimation(fade);
	}

	/**
	 * Ends a running fade at once.
	 */
	public void killAnimation() {
		clearAnimation();
	}

	/**
	 * Paints the overlays that show as soon as a segment loads into a page thumbnail.
	 */
	public static Bitmap getAllOverlaysImagesResized(boolean isRetina, Bitmap tempbm, GPDocument doc, int seg, Boolean landscape, float scale, CGSize size) {
		if (doc == null || doc.getTabletActionList() == null)
			return tempbm;
		for (GPTabletAction ta : doc.getTabletActionList()) {
			// Exact class match, so subclasses of overlayAction are skipped.
			if (ta.getClass() != overlayAction.class)
				continue;
			overlayAction oa = (overlayAction) ta;
			if (!oa.playImmediately)
				continue;
			for (GPTabletActionPlacement pl : oa.tabletActionPlacementList) {
				// Only placements of this segment and orientation that are not on a named layer
				// count; landscape is unboxed, so it must not be null.
				if (pl.segment != seg || pl.isLandscape != landscape.booleanValue() || (pl.layername != null && pl.layername.length() > 0))
					continue;
				SimpleImageInfo info = doc.getImageInformation(seg, landscape, oa.contentLayer, oa.jpegContent);
				// Each overlay is painted over the result of the one before, so later actions lie
				// on top.
				if (info != null)
					tempbm = paintInto(tempbm, info.folder + "/" + info.filename, null, thumbRect(isRetina, scale, pl.x, pl.y, pl.width, pl.height));
			}
		}
		// The bitmap comes back unchanged when no overlay matches.
		return tempbm;
	}
}
