package com.sellanix.fullscreen;

import Helpers.Helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actionviews.BaseView;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.gp.GPPicture;

import java.util.ArrayList;

/**
 * Pan and scan of a slide show, full screen. Each slide fills the screen height (or width) and
 * pans slowly across what overflows; with changeImage set the next slide follows every
 * secondsToChangeImage seconds. The slide show that opened it hands over its pictures and itself
 * through the static fields, and gets its position back on close.
 */
public class FullScreenSlideShowActivity extends Activity {

	private static final String TAG = "FullScreenSlideShowActivity";
	public static ArrayList<GPPicture> pictureList = null;
	public static slideShowView parent = null;

	public int position = 0;
	public double secondsToChangeImage = 5;
	public boolean changeImage = false;
	private RelativeLayout layout = null;
	private ImageView image = null;
	private ObjectAnimator pan = null;
	private boolean closed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_slideshow);
		position = getIntent().getIntExtra("lastScrollPosition", 0);
		secondsToChangeImage = getIntent().getDoubleExtra("secondsToChangeImage", 5);
		changeImage = getIntent().getBooleanExtra("changeImage", false);
		layout = (RelativeLayout) findViewById(R.id.fullscreenlayout);
		findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// a frame keeps the picture's size where it is larger than the screen; the RelativeLayout
		// would squeeze it to the screen's
		FrameLayout frame = new FrameLayout(this);
		frame.addView(image);
		layout.addView(frame, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		showSlide(position);
	}

	/** Shows slide n (wrapping) and pans it. */
	public void showSlide(int n) {
		if (pictureList == null || pictureList.size() == 0)
			return;
		position = ((n % pictureList.size()) + pictureList.size()) % pictureList.size();
		GPPicture pic = pictureList.get(position);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		String path = BaseGPApplication.getReaderManager().issue._getIssueFolder() + "/" + pic.slidePath;
		Bitmap bm = BaseView.decodeSampled(path, dm.widthPixels, dm.heightPixels);
		if (pan != null)
			pan.cancel();
		if (bm == null) {
			Helper.oppLog(Log.DEBUG, TAG, "missing slide " + path);
			image.setImageBitmap(null);
			return;
		}
		// cover the screen, keeping the shape; the overflow is what pans
		double s = Math.max((double) dm.widthPixels / bm.getWidth(), (double) dm.heightPixels / bm.getHeight());
		int w = (int) (bm.getWidth() * s), h = (int) (bm.getHeight() * s);
		image.setImageBitmap(bm);
		image.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		boolean horizontal = (w - dm.widthPixels) >= (h - dm.heightPixels);
		image.setX(0);
		image.setY(0);
		long ms = (long) (Math.max(1, secondsToChangeImage) * 1000);
		pan = ObjectAnimator.ofFloat(image, horizontal ? "x" : "y", 0, horizontal ? dm.widthPixels - w : dm.heightPixels - h);
		pan.setDuration(ms);
		pan.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && changeImage && !closed)
					showSlide(position + 1);
			}
		});
		pan.start();
	}

	@Override
	public void finish() {
		closed = true;
		if (pan != null)
			pan.cancel();
		// back to the page, at the slide shown last
		if (parent != null) {
			parent.isFullScreen = false;
			parent.slideChanged(position);
			if (parent.view != null)
				parent.view.setCurrentItem(position);
		}
		parent = null;
		super.finish();
	}
}
