package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * The web view that shows one page image (or a pinch spread of two) inside the reader. It builds
 * the page HTML from the raw page templates, sized to the scaled page of BasePageViewController,
 * and notes when the reader pinches it (two fingers), so the tap that ends a pinch is not taken as
 * a tap on the page.
 */
public class PinchingWebView extends WebView {

	/** Ratio of the fitted page width to the page image's own width, set by calcInitialScale. */
	public static double initialScale = 1;
	/** Padding the page HTML puts left of and above the page image, in pixels. */
	public static double padLeft = 0;
	public static double padTop = 0;

	public SimpleImageInfo imageInfoLeft = null;
	public SimpleImageInfo imageInfoRight = null;
	/** A tall page, scrolled inside its scroll view; contigousheight is its scaled height. */
	public boolean contigous = false;
	public int contigousheight = 0;
	/** Whether the page may be zoomed with two fingers. */
	public boolean pinchenabled = false;
	/** Set by a two-finger gesture, cleared by the reader's next tap. */
	public boolean pinching = false;
	/** The web view's current scroll offset. */
	public int scrollBarLeftPos = 0;
	public int scrollBarTopPos = 0;

	public PinchingWebView(Context context) {
		super(context);
	}

	public PinchingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static SimpleImageInfo getImageSize(String folder, String file) {
		return GPDocument.getImageSize(folder, file);
	}

	public void initWebView() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// pages load their images from the issue folder
		settings.setAllowFileAccess(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		setBackgroundColor(0x00000000);
	}

	/**
	 * The scale at which the page image, at its own size, fills the scaled page (width x height);
	 * a landscape pinch spread shows two images side by side.
	 */
	public void calcInitialScale(Boolean isLandscape, double width, double height) {
		if (imageInfoLeft == null || imageInfoLeft.getWidth() <= 0 || imageInfoLeft.getHeight() <= 0) {
			initialScale = 1;
			return;
		}
		double imageWidth = imageInfoLeft.getWidth();
		if (isLandscape && pinchenabled)
			imageWidth *= 2;
		initialScale = Math.min(width / imageWidth, height / imageInfoLeft.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1) {
			if (!pinchenabled)
				return true;
			pinching = true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollBarLeftPos = l;
		scrollBarTopPos = t;
	}

	private double density() {
		return getResources().getDisplayMetrics().density;
	}

	private String fill(int template, String left, String right, double width, double height) {
		String html = BaseGPApplication.readTextFromResource(template);
		html = html.replace("_LEFTIMAGE_", left);
		html = html.replace("_RIGHTIMAGE_", right);
		html = html.replace("_IMAGEWIDTH_", "" + (int) (width / density()));
		html = html.replace("_IMAGEHEIGHT_", "" + (int) (height / density()));
		html = html.replace("_MAXSCALE_", "" + (pinchenabled ? 4.0 : 1.0));
		return html;
	}

	/** A single page; a tall page keeps its full scaled height. */
	public String buildHTMLStringPage(String filel) {
		if (contigous)
			return fill(R.raw.tallpageviewnonpinch, filel, "", BasePageViewController.screenScaledWidth, contigousheight);
		return fill(R.raw.pageviewnonpinch, filel, "", BasePageViewController.screenScaledWidth, BasePageViewController.screenScaledHeight);
	}

	/** A landscape spread: two pages side by side (either may be empty). */
	public String buildHTMLStringPage(String filel, String filer) {
		return fill(R.raw.doublepage, filel, filer, BasePageViewController.screenScaledWidth / 2, BasePageViewController.screenScaledHeight);
	}

	/** One page of a pinch issue, in portrait. */
	public String buildHTMLStringPagePinch(String filel) {
		return fill(R.raw.pageviewpinch, filel, "", BasePageViewController.screenScaledWidth, BasePageViewController.screenScaledHeight);
	}

	/** A zoomable page of a high-resolution (orientation 4) issue. */
	public String buildHTMLStringHDPinchPagePage(String filel) {
		return fill(R.raw.pageviewhdpinch, filel, "", BasePageViewController.screenScaledWidth, BasePageViewController.screenScaledHeight);
	}
}
