package com.sellanix.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellanix.R;
import com.sellanix.views.PinchingWebView;
import com.velsanor.HorizontalIssueViewer;
import com.velsanor.NewBaseStoreViewController;

import cyvaren.iconpublishing.motocourse.MainMenu;
import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.AppHost;

/**
 * The reader (issue 10), each job from the Store tab's View on the free issue 101 of the content-server
 * stand-in (documents 1 and 2 of one segment, document 3 of two segments).
 */
@RunWith(RobolectricTestRunner.class)
public class BasePageViewControllerTest {

	private StoreView store;
	private ActivityController<BasePageViewController> controller;
	private BasePageViewController reader;

	/** The store's and the reader's statics outlive a test (one JVM): none is carried into or out of one. */
	@Before
	@After
	public void clearStatics() {
		BaseStoreViewController.storeContext = null;
		NewBaseStoreViewController.selectedIssue = null;
		NewBaseStoreViewController.DrawWindowThreadExecuting = false;
		MyDirectionalViewPager.bookmark_locked = false;
		MyFeatureAdapter.SetScrollToBookMark = false;
	}

	@Test
	public void theFirstPageShowsInThePageWebViewFromTheIssueImages() throws Exception {
		openReader();
		assertEquals(1, reader.readerManager.currentPage);
		PinchingWebView page = page(0, 0);
		String root = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertEquals("file:///" + reader.readerManager.issue._getIssueFolder() + "/", root);
		assertTrue(html, html.contains("d1-s1-P"));
		assertTrue(new File(reader.readerManager.issue._getIssueFolder(), "d1-s1-P.jpg").length() > 0);
	}

	// ---- helpers

	/** Store tab, issue 101 chosen, downloaded with its Download button, opened with View: the reader built from the Intent. */
	private void openReader() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
		store = AppHost.openTab(menu, "Store", StoreView.class).get();
		WebView covers = (WebView) store.findViewById(R.id.newmygallery);
		assertTrue("store drawn", AppHost.idleUntil(() -> shadowOf(covers).getLastLoadDataWithBaseURL() != null
				&& text(R.id.latesttitle).length() > 0, 20000));
		((HorizontalIssueViewer.JavaScriptInterface) shadowOf(covers).getJavascriptInterface("JSInterface")).scrubberClicked(101);
		assertTrue(AppHost.idleUntil(() -> "Spring 2025".equals(text(R.id.latesttitle)), 20000));
		storeButton(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13).performClick();
		assertTrue("downloaded", AppHost.idleUntil(() -> storeButton(R.id.viewbuttonB13, R.id.viewbuttonLeftB13).isShown(), 20000));
		storeButton(R.id.viewbuttonB13, R.id.viewbuttonLeftB13).performClick();
		assertTrue(AppHost.idleUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null, 20000));
		Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(BasePageViewController.class, intent).setup();
		reader = controller.get();
		assertTrue("first page", AppHost.idleUntil(() -> page(0, 0) != null, 5000));
	}

	private String text(int id) {
		return ((TextView) store.findViewById(id)).getText().toString();
	}

	private View storeButton(int right, int left) {
		return store.findViewById(right).isShown() ? store.findViewById(right) : store.findViewById(left);
	}

	/** The page web view of a feature (0-based) and segment (0-based), as the pagers hold it; null when not built. */
	private static PinchingWebView page(int feature, int segment) {
		DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(feature);
		View rl = segments == null ? null : segments.getViewAtPosition(segment);
		if (rl == null) {
			return null;
		}
		ViewGroup frame = (ViewGroup) ((ViewGroup) rl).getChildAt(0);
		return (PinchingWebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}
}
