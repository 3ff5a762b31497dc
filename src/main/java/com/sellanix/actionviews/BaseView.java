package com.sellanix.actionviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sellanix.views.PinchingWebView;

import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * Base of every view laid over a page for a tablet action. The reader positions it from its
 * placement with RelativeLayout.LayoutParams (BasePageViewController.AddViewToSegment).
 */
public class BaseView extends RelativeLayout {

	public Context view_context = null;
	public BasePageViewController parentController = null;
	public GPTabletActionPlacement placement = null;

	public BaseView(Context context) {
		super(context);
		view_context = context;
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view_context = context;
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		view_context = context;
	}

	/**
	 * Layout params that put a view over the page at a rectangle given in page units, the way
	 * BasePageViewController.AddViewToSegment places action views.
	 */
	public static RelativeLayout.LayoutParams pageLayoutParams(double x, double y, double w, double h) {
		double ratio = BasePageViewController.scalingRatio;
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int) (w * ratio), (int) (h * ratio));
		sp.leftMargin = (int) ((int) (x * ratio) + PinchingWebView.padLeft);
		double padTop = BasePageViewController.isTallPageButtedToTheTop() ? 0 : PinchingWebView.padTop;
		sp.topMargin = (int) ((int) (y * ratio) + padTop);
		return sp;
	}

	/**
	 * Decodes an image file at a sample size that keeps it near reqW x reqH pixels (or whole when
	 * those are 0). Null when the file can't be read.
	 */
	public static Bitmap decodeSampled(String path, int reqW, int reqH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int sample = 1;
		while (reqW > 0 && reqH > 0 && o.outWidth / (sample * 2) >= reqW && o.outHeight / (sample * 2) >= reqH)
			sample *= 2;
		BitmapFactory.Options d = new BitmapFactory.Options();
		d.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, d);
	}

	/**
	 * Paints part of an image file (src in the file's pixels, null for all of it) into dst of a
	 * thumbnail. The thumbnail is made mutable first when needed, so callers use the result.
	 */
	public static Bitmap paintInto(Bitmap target, String path, RectF srcFraction, RectF dst) {
		if (target == null || path == null || dst.width() <= 0 || dst.height() <= 0)
			return target;
		Bitmap img = decodeSampled(path, (int) dst.width(), (int) dst.height());
		if (img == null)
			return target;
		if (!target.isMutable()) {
			Bitmap copy = target.copy(Bitmap.Config.ARGB_8888, true);
			target.recycle();
			target = copy;
		}
		Rect src = null;
		if (srcFraction != null)
			src = new Rect((int) (srcFraction.left * img.getWidth()), (int) (srcFraction.top * img.getHeight()),
					(int) (srcFraction.right * img.getWidth()), (int) (srcFraction.bottom * img.getHeight()));
		new Canvas(target).drawBitmap(img, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		img.recycle();
		return target;
	}

	/**
	 * The rectangle of a placement in a page thumbnail: page units become page-image pixels (twice
	 * as many for a retina image), then thumbnail pixels by dividing by scale.
	 */
	public static RectF thumbRect(boolean isRetina, float scale, double x, double y, double w, double h) {
		float f = (isRetina ? 2f : 1f) / scale;
		return new RectF((float) x * f, (float) y * f, (float) (x + w) * f, (float) (y + h) * f);
	}
}
