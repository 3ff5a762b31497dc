package com.sellanix.newstorelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.scrubber.FrontGalleryScrubber;
import com.velsanor.StoreSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import stubs.AppHost;

/** The new-store front: BaseNewStoreFrontView's gallery and its strip of covers. */
@RunWith(RobolectricTestRunner.class)
public class NewStoreFrontTest {

	@Test
	@Config(qualifiers = "w800dp-h1280dp") // a tablet, whose cover is wider than the layout's 200dp
	public void frontShowsOneFrontWhoseStripChangesTheIssueOnScreen() throws Exception {
		AppHost.startMainMenu();
		BaseNewStoreGalleryImage.self = null;
		BaseNewStoreGalleryImage.selected_issue_id = -1;
		BaseNewStoreFrontView screen = StoreSteps.startByIntent(BaseNewStoreFrontView.class);
		// the strip is drawn at once and again when the server's issue list and the covers arrive
		assertTrue("every issue on the strip", AppHost.idleUntil(() -> settled() && stripShowsEveryIssue(), 20000));
		List<View> fronts = StoreSteps.children((ViewGroup) screen.getWindow().getDecorView(), BaseNewStoreGalleryImage.class);
		assertEquals(1, fronts.size());
		BaseNewStoreGalleryImage front = (BaseNewStoreGalleryImage) fronts.get(0);
		assertSame(front, BaseNewStoreGalleryImage.self);
		SimpleIssue second = BaseNewStoreFrontView.allissues.get(1);
		assertEquals(BaseNewStoreFrontView.allissues.get(0).ed.issueID, BaseNewStoreGalleryImage.selected_issue_id);
		// a portrait cover is as tall as the page's proportions make its width
		Matcher size = Pattern.compile("width:(\\d+)px;height:(\\d+)px").matcher(shadowOf(front.imageWebView).getLastLoadDataWithBaseURL().data);
		assertTrue(size.find());
		double ratio = BaseNewStoreGalleryImage.PAGEHEIGHT_PORTRAIT / BaseNewStoreGalleryImage.PAGEWIDTH_PORTRAIT;
		assertEquals(Integer.parseInt(size.group(1)) * ratio, Integer.parseInt(size.group(2)), ratio + 1);
		// and its view is the cover's size, so none of it is cut off
		assertEquals(Integer.parseInt(size.group(1)), front.imageWebView.getLayoutParams().width);
		assertEquals(Integer.parseInt(size.group(2)), front.imageWebView.getLayoutParams().height);

		tap(strip(), (int) (1.5 * FrontGalleryScrubber.entrywidth * front.getResources().getDisplayMetrics().density));
		assertEquals(second.ed.issueID, BaseNewStoreGalleryImage.selected_issue_id);
		assertEquals(second.getIssueName(), ((TextView) front.galleryLayout.findViewById(R.id.latesttitle)).getText().toString());
		String text = ((TextView) front.galleryLayout.findViewById(R.id.latesttext)).getText().toString();
		assertTrue(text.length() > 0 && second.ed.metadata.contains(text));
	}

	private static WebView strip() {
		BaseNewStoreGalleryImage front = BaseNewStoreGalleryImage.self;
		return front == null || front.galleryLayout == null ? null : (WebView) front.galleryLayout.findViewById(R.id.newmygallery);
	}

	/** No background task running or queued, and nothing left for the main thread to show. */
	private static boolean settled() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static boolean stripShowsEveryIssue() {
		String html = stripHtml();
		if (html == null || BaseNewStoreFrontView.allissues.size() < 2) {
			return false;
		}
		for (SimpleIssue s : BaseNewStoreFrontView.allissues) {
			if (!html.contains(s.ed._getIssueFolder() + "/" + s.filename) || !html.contains(">" + s.getIssueName() + "<")) {
				return false;
			}
		}
		return true;
	}

	private static String stripHtml() {
		WebView web = strip();
		return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A single tap at x on the strip, as the touch screen sends it. */
	private static void tap(WebView web, int x) {
		long now = SystemClock.uptimeMillis();
		StoreSteps.touch(web, now, now, MotionEvent.ACTION_DOWN, x, 10);
		StoreSteps.touch(web, now, now + 50, MotionEvent.ACTION_UP, x, 10);
		StoreSteps.clock(ViewConfiguration.getDoubleTapTimeout() + 100);
	}
}
