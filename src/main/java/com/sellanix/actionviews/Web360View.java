/*
 * Drives a web page that stacks every frame of a 360 slide show and calls its f(n) script to show
 * one. buildHTML writes and loads the page. drawFrame wraps the frame number and, once
 * onPageFinished has set pageLoaded, calls the script; otherwise that frame is shown when loading
 * ends. startAnimation posts nextFrame, which reposts itself every FRAME_MS until the show is
 * stopped, a one-loop show has stepped once per frame, or FORCE_STOP_ANIMATION is seen. Touch
 * stops spinning and maps horizontal drag to frame steps.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.slideshowAction;
import com.sellanix.gp.GPPicture;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * A 360-degree slide show: the slides are frames of one object turning round. All frames sit in
 * one local page and only the current one shows. Spinning steps through them; a drag turns the
 * object by hand. A one-loop show stops after a full turn.
 */
public class Web360View extends WebView {

	private static final String TAG = "Web360View";
	public static final int animationState_STOPPED = 0;
	public static final int animationState_FORWARD = 1;
	public static final int animationState_BACKWARD = 2;
	/** Set elsewhere to stop every spinning view at its next frame. */
	public static boolean FORCE_STOP_ANIMATION = false;
	/**
	 * 100 ms per step, about ten frames a second.
	 */
	private static final int FRAME_MS = 100;
	/**
	 * Drag distance in pixels for one frame step; a 25 px drag moves 2 frames.
	 */
	private static final int DRAG_PX_PER_FRAME = 10;

	public BasePageViewController parentController = null;
	public slideshowAction slideShow = null;
	public GPTabletActionPlacement placement = null;

	public int currentFrame = 0;
	public int animationState = animationState_STOPPED;
	/**
	 * Steps taken since the last startAnimation; a one-loop show stops when this reaches the frame
	 * count.
	 */
	private int framesPlayed = 0;
	private boolean pageLoaded = false;
	private float lastTouchX = 0;
	private Handler handler = new Handler();

	private Runnable nextFrame = new Runnable() {
		public void run() {
			// A post left over from before a stop ends here without drawing.
			if (animationState == animationState_STOPPED)
				return;
			if (FORCE_STOP_ANIMATION) {
				stopAnimation();
				return;
			}
			drawFrame(currentFrame + (animationState == animationState_FORWARD ? 1 : -1));
			framesPlayed++;
			// With 36 frames, 36 steps at 100 ms bring the object back to its start frame after
			// 3.6 s.
			if (slideShow.isThreeSixtyOneLoop && framesPlayed >= numFrames()) {
				stopAnimation();
				return;
			}
			handler.postDelayed(this, FRAME_MS);
		}
	};

	public Web360View(Context context) {
		super(context);
		getSettings().setAllowFileAccess(true);
		getSettings().setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoaded = true;
				drawFrame(currentFrame);
			}
		});
	}

	private int numFrames() {
		return (slideShow == null || slideShow.pictureList == null) ? 0 : slideShow.pictureList.size();
	}

	/**
	 * Builds the page of frames, each scaled to the placement, from the slides in the issue folder.
	 */
	public void buildHTML(BasePageViewController controller) {
		parentController = controller;
		float density = BasePageViewController.getScreenDensity();
		// Divided by density because the viewport is device-width in CSS pixels: width 400, ratio
		// 1.5 and density 2 give 300.
		int w = (int) (placement.width * BasePageViewController.scalingRatio / density);
		int h = (int) (placement.height * BasePageViewController.scalingRatio / density);
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"/>");
		html.append("<style>body{margin:0;padding:0;background:transparent;} img{position:absolute;left:0;top:0;display:none;}</style>");
		html.append("<script>var cur=0;function f(n){var a=document.getElementById('f'+cur);if(a)a.style.display='none';");
		html.append("var b=document.getElementById('f'+n);if(b)b.style.display='block';cur=n;}</script></head><body>");
		for (int i = 0; i < numFrames(); i++) {
			GPPicture pic = slideShow.pictureList.get(i);
			// A leading slash is cut so each src resolves against the issue-folder base URL.
			html.append("<img id=\"f").append(i).append("\" src=\"").append(pic.slidePath.startsWith("/") ? pic.slidePath.substring(1) : pic.slidePath)
					.append("\" width=\"").append(w).append("\" height=\"").append(h).append("\"/>");
		}
		html.append("</body></html>");
		String root = "file:///" + controller.readerManager.issue._getIssueFolder() + "/";
		// Reset so drawFrame defers its script calls until this page has finished loading.
		pageLoaded = false;
		loadDataWithBaseURL(root, html.toString(), "text/html", "UTF-8", null);
	}

	/**
	 * Shows frame n, wrapping round both ways. Before the page has loaded the frame is shown when it
	 * finishes.
	 */
	public void drawFrame(int frame) {
		int n = numFrames();
		if (n == 0)
			return;
		// The double modulo keeps the result in 0..n-1 for negatives too: frame -1 with 36 frames
		// gives 35, and frame 37 gives 1.
		currentFrame = ((frame % n) + n) % n;
		if (pageLoaded)
			loadUrl("javascript:f(" + currentFrame + ")");
	}

	public void startAnimation(int state) {
		// Clearing the global flag and removing any pending step means a restart runs exactly one
		// chain of posts.
		FORCE_STOP_ANIMATION = false;
		handler.removeCallbacks(nextFrame);
		animationState = state;
		framesPlayed = 0;
		Helper.oppLog(Log.DEBUG, TAG, "spinning " + numFrames() + " frames");
		handler.postDelayed(nextFrame, FRAME_MS);
	}

	public void stopAnimation() {
		animationState = animationState_STOPPED;
		handler.removeCallbacks(nextFrame);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			lastTouchX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((ev.getX() - lastTouchX) / DRAG_PX_PER_FRAME);
			if (steps != 0) {
				drawFrame(currentFrame + steps);
				// The remainder under one step is dropped, because the reference x moves to the
				// current point.
				lastTouchX = ev.getX();
			}
			return true;
		default:
			// Every other event is consumed too, so the web view neither scrolls nor handles taps
			// itself.
			return true;
		}
	}
}
