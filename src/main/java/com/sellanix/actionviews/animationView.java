package com.sellanix.actionviews;

import Helpers.Helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An animation path: the action's artwork moves over the page through the rectangles of its
 * placement metadata ("^"-separated; from the fourth field on, left^top^width^height per point,
 * in page units; the first rectangle is also the tap area). Each leg takes LEG_MS.
 */
public class animationView extends BaseView {

	public static String TAG = "com.sellanix.actionview.animationView";
	private static final int LEG_MS = 1000;

	public animationAction AnimationAction = null;
	public SimpleImageInfo AnimationPathImageInfo = null;
	public ImageView image = null;
	public ArrayList<double[]> path = new ArrayList<double[]>();
	private AnimatorSet running = null;

	public animationView(Context context, animationAction action, BasePageViewController controller, GPTabletActionPlacement pl) {
		super(context);
		AnimationAction = action;
		parentController = controller;
		placement = pl;
		path = getPath(pl.metadata);

		GPDocument doc = controller.readerManager.currentDoc.l_document;
		AnimationPathImageInfo = doc.getImageInformation(pl.segment, pl.isLandscape, action.contentLayer, !action.transparentBackground);
		if (AnimationPathImageInfo == null || path.size() == 0) {
			Helper.oppLog(Log.DEBUG, TAG, "no artwork or path for animation " + action.contentLayer);
			AnimationPathImageInfo = null;
			return;
		}
		double[] first = path.get(0);
		setLayoutParams(pageLayoutParams(first[0], first[1], first[2], first[3]));
		double ratio = BasePageViewController.scalingRatio;
		Bitmap bm = decodeSampled(AnimationPathImageInfo.folder + "/" + AnimationPathImageInfo.filename, (int) (first[2] * ratio), (int) (first[3] * ratio));
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageBitmap(bm);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The rectangles of the path from placement metadata; fields one to three are skipped, as in
	 * ReaderManager's hit test.
	 */
	public static ArrayList<double[]> getPath(String metadata) {
		ArrayList<double[]> rects = new ArrayList<double[]>();
		if (metadata == null)
			return rects;
		StringTokenizer tokens = new StringTokenizer(metadata.startsWith("^") ? " " + metadata : metadata, "^");
		if (tokens.countTokens() < 7)
			return rects;
		tokens.nextToken();
		tokens.nextToken();
		tokens.nextToken();
		try {
			while (tokens.countTokens() >= 4) {
				double[] r = new double[4];
				for (int i = 0; i < 4; i++)
					r[i] = Double.parseDouble(tokens.nextToken().trim());
				rects.add(r);
			}
		} catch (NumberFormatException e) {
			Helper.oppLog(Log.DEBUG, TAG, "bad path " + metadata);
		}
		return rects;
	}

	/** Moves and sizes the artwork from each rectangle of the path to the next. */
	public void playAnimations() {
		killAnimation();
		AnimationAction.hasPlayed = true;
		if (path.size() < 2)
			return;
		double ratio = BasePageViewController.scalingRatio;
		double[] first = path.get(0);
		ArrayList<Animator> legs = new ArrayList<Animator>();
		for (int i = 1; i < path.size(); i++) {
			double[] from = path.get(i - 1);
			double[] to = path.get(i);
			// pivot at the top left, so position and size follow the rectangles
			setPivotX(0);
			setPivotY(0);
			legs.add(ObjectAnimator.ofPropertyValuesHolder(this,
					PropertyValuesHolder.ofFloat("translationX", (float) ((from[0] - first[0]) * ratio), (float) ((to[0] - first[0]) * ratio)),
					PropertyValuesHolder.ofFloat("translationY", (float) ((from[1] - first[1]) * ratio), (float) ((to[1] - first[1]) * ratio)),
					PropertyValuesHolder.ofFloat("scaleX", (float) (from[2] / first[2]), (float) (to[2] / first[2])),
					PropertyValuesHolder.ofFloat("scaleY", (float) (from[3] / first[3]), (float) (to[3] / first[3])))
					.setDuration(LEG_MS));
		}
		running = new AnimatorSet();
		running.playSequentially(legs);
		running.start();
	}

	public void killAnimation() {
		if (running != null) {
			running.cancel();
			running = null;
		}
		clearAnimation();
	}

	/**
	 * Paints the animation paths that play as soon as a segment loads into a page thumbnail, at the
	 * first rectangle of their path.
	 */
	public static Bitmap getAllAnimationImagesResized(boolean isRetina, Bitmap tempbm, GPDocument doc, int seg, Boolean landscape, float scale, CGSize size) {
		if (doc == null || doc.getTabletActionList() == null)
			return tempbm;
		for (GPTabletAction ta : doc.getTabletActionList()) {
			if (ta.getClass() != animationAction.class)
				continue;
			animationAction aa = (animationAction) ta;
			if (!aa.playImmediately)
				continue;
			for (GPTabletActionPlacement pl : aa.tabletActionPlacementList) {
				if (pl.segment != seg || pl.isLandscape != landscape.booleanValue() || (pl.layername != null && pl.layername.length() > 0))
					continue;
				ArrayList<double[]> rects = getPath(pl.metadata);
				SimpleImageInfo info = doc.getImageInformation(seg, landscape, aa.contentLayer, !aa.transparentBackground);
				if (info != null && rects.size() > 0) {
					double[] r = rects.get(0);
					tempbm = paintInto(tempbm, info.folder + "/" + info.filename, null, thumbRect(isRetina, scale, r[0], r[1], r[2], r[3]));
				}
			}
		}
		return tempbm;
	}
}
