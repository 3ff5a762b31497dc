/*
 * Shows the banners for the current orientation one after another, from files found in the
 * attachments folder. initialise rebuilds the file list and shows the first file. With two or more
 * files and a positive duration, it posts a main-thread runnable that advances and reposts itself.
 * The runnable is static, so starting one banner view stops another's cycling.
 */
package com.sellanix.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sellanix.BaseGPApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Banner area over the store: shows the banners of the current orientation from the attachments
 * folder, one after the other every duration seconds ("fade" fades each one in).
 */
public class BannerView extends ImageView {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The banner currently cycling; only one runs at a time. */
	private static Runnable cycler = null;

	private ArrayList<String> files = new ArrayList<String>();
	private int current = 0;
	private String animation = null;

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stops the cycling banner, if any; the banner on screen stays.
	 */
	public static void stopAnimating() {
		if (cycler != null) {
			handler.removeCallbacks(cycler);
			cycler = null;
		}
	}

	public void initialise(ArrayList<Bannerdata> port, ArrayList<Bannerdata> land, Activity activity, String anim, double duration) {
		// Cancels any cycle still posted before the index and file list are reset.
		stopAnimating();
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		ArrayList<Bannerdata> list = landscape ? land : port;
		files.clear();
		current = 0;
		animation = anim;
		if (list != null) {
			for (Bannerdata b : list) {
				// Banners with no file name yet, or whose file is not on disk, are skipped.
				if (b.url != null && b.url.length() > 0) {
					File f = new File(BaseGPApplication.AttachmentsFolderPath, b.url);
					if (f.isFile()) files.add(f.getAbsolutePath());
				}
			}
		}
		// With no usable file, the image already on screen stays and nothing is scheduled.
		if (files.isEmpty()) return;
		showBanner(false);
		if (files.size() > 1 && duration > 0) {
			// Seconds to milliseconds: a duration of 2.5 gives 2500.
			final long delay = (long) (duration * 1000);
			cycler = new Runnable() {
				public void run() {
					// Wraps around: with three files, index 2 goes back to 0.
					current = (current + 1) % files.size();
					showBanner(true);
					handler.postDelayed(this, delay);
				}
			};
			handler.postDelayed(cycler, delay);
		}
	}

	private void showBanner(boolean animate) {
		Bitmap bmp = BitmapFactory.decodeFile(files.get(current));
		// A file that fails to decode leaves the previous banner showing.
		if (bmp == null) return;
		setImageBitmap(bmp);
		// Only later banners fade in over 500 ms; the first one appears at once.
		if (animate && "fade".equalsIgnoreCase(animation)) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(500);
			startAnimation(fade);
		}
	}
}
