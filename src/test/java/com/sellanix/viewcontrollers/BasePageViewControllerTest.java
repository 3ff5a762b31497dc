/*
 * Robolectric tests that drive the reader activity BasePageViewController and check its
 * readerManager state, its page pagers and the web views they hold. Each test first calls
 * openReader, which goes through the Store tab to choose, download and view an issue; that call
 * fills the store, controller, reader and readerIntent fields the rest of the test uses. The swipe
 * and tap helpers send MotionEvents to the reader's decor view, and settle advances the clock and
 * draws frames so that scrolls finish. The page helper finds a page's web view by feature and
 * segment in the nested pagers.
 */
package com.sellanix.viewcontrollers;

import static com.velsanor.StoreSteps.clock;
import static com.velsanor.StoreSteps.idle;
import static com.velsanor.StoreSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import Helpers.FileUtilities;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPEdition;
import com.sellanix.views.PinchingWebView;
import com.velsanor.StoreSteps;

import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.AppHost;

/**
 * The reader, each job from the Store tab's View on a free issue of the content-server stand-in:
 * 101 (documents 1 and 2 of one segment, document 3 of two segments), or 104 for its button-bar document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp") // a tablet, where the toolbar's buttons leave room on the bar
public class BasePageViewControllerTest {

	/**
	 * Kept from openReader so that homeReturnsToTheStore can hand the reader's result back to the
	 * same store activity and read its covers.
	 */
	private StoreView store;
	/**
	 * Kept so that the rotation tests can call configurationChange on the running reader.
	 */
	private ActivityController<BasePageViewController> controller;
	private BasePageViewController reader;
	/**
	 * The Intent the store started; receiveResult takes it back as the request the result answers.
	 */
	private Intent readerIntent;

	/** The store's and the reader's statics outlive a test (one JVM): none is carried into or out of one. */
	@Before
	@After
	public void clearStatics() {
		StoreSteps.clearReaderStatics();
	}

	@Test
	public void theFirstPageShowsInThePageWebViewFromTheIssueImages() throws Exception {
		openReader(101);
		// currentPage is 1-based while the pager positions are 0-based, so page 1 is page(0, 0).
		assertEquals(1, reader.readerManager.currentPage);
		PinchingWebView page = page(0, 0);
		String root = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertEquals("file:///" + reader.readerManager.issue._getIssueFolder() + "/", root);
		assertTrue(html, html.contains("d1-s1-P"));
		assertTrue(new File(reader.readerManager.issue._getIssueFolder(), "d1-s1-P.jpg").length() > 0);
	}

	@Test
	public void swipingShowsTheNextPageAndThenTheNextSegment() throws Exception {
		openReader(101);
		// A right-to-left drag from 80% to 10% of the width moves to the next feature: currentPage
		// goes from 1 to 2 and the pager item from 0 to 1.
		swipe(0.8f, 0.5f, 0.1f, 0.5f);
		assertEquals(2, reader.readerManager.currentPage);
		assertEquals("2", reader.readerManager.currentDoc.l_document.docID);
		swipe(0.8f, 0.5f, 0.1f, 0.5f);
		assertEquals(3, reader.readerManager.currentPage);
		// Feature index 2 is currentPage 3, whose first segment shows the portrait image d3-s1-P.
		assertTrue(html(page(2, 0)).contains("d3-s1-P"));

		// The vertical drag moves the inner segment pager instead: currentPage stays 3,
		// currentSegment (1-based) becomes 2 and the page is at segment index 1.
		swipe(0.5f, 0.8f, 0.5f, 0.1f); // document 3 has a second segment below the first
		assertEquals(3, reader.readerManager.currentPage);
		assertEquals(2, reader.readerManager.currentSegment);
		assertTrue(html(page(2, 1)).contains("d3-s2-P"));
	}

	@Test
	public void theToolbarHidesByItselfATapAtTheBottomShowsItAndATapOnItHidesIt() throws Exception {
		openReader(101);
		View bar = reader.findViewById(R.id.menubar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Advancing the clock by the autohide time runs the toolbar's delayed hide.
		clock(BaseGPApplication.TOOLBAR_AUTOHIDE_TIME);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		tap(0.99f, 0.99f); // under the hidden bar: the page's tap
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(0.99f, 0.99f); // on the bar, beside its buttons
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void homeReturnsToTheStore() throws Exception {
		openReader(101);
		reader.homeButton.performClick();
		// Home finishes the activity with RESULT_OK, which the store reads as the reader's answer.
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		// the host hands the result back to the store, which draws its issues again
		WebView covers = (WebView) store.findViewById(R.id.newmygallery);
		// The last load is held so that the wait below can tell a fresh draw by identity, not by
		// content.
		Object drawn = shadowOf(covers).getLastLoadDataWithBaseURL();
		shadowOf(store).receiveResult(readerIntent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		assertFalse(store.openingPage);
		assertTrue(AppHost.idleUntil(() -> shadowOf(covers).getLastLoadDataWithBaseURL() != drawn, 20000));
		// The redrawn strip calls scrubberClicked with the issue id, 101 here.
		assertTrue(html(covers).contains("scrubberClicked(101)"));
	}

	@Test
	public void theContentsScrubberListsThePagesAndATapJumpsThere() throws Exception {
		openReader(101);
		reader.contentButton.performClick();
		WebView gallery = (WebView) reader.findViewById(R.id.newmygallery);
		String html = shadowOf(gallery).getLastLoadDataWithBaseURL().data;
		for (String caption : new String[] {"Cover", "The new bikes", "Calendar"}) {
			assertTrue(caption, html.contains(caption));
		}
		// The contents html carries the scrubber calls; this one is the first segment of the third
		// feature.
		assertTrue(html.contains("scrubberClicked(2, 1)"));
		assertTrue(AppHost.idleUntil(() -> reader.scrubber.isShown(), 5000));

		// the second segment of document 3, as its page script calls it
		((BasePageViewController.JavaScriptInterface) shadowOf(gallery).getJavascriptInterface("JSInterface")).scrubberClicked(2, 2);
		// The jump runs asynchronously. The call (2, 2) takes a 0-based feature and a 1-based
		// segment: feature 2 is page 3 and pager item 2, and segment 2 is inner item 1.
		assertTrue(AppHost.idleUntil(() -> reader.readerManager.currentPage == 3, 5000));
		assertEquals("3", reader.readerManager.currentDoc.l_document.docID);
		assertEquals(2, BasePageViewController.view.getCurrentItem());
		assertEquals(2, reader.readerManager.currentSegment);
		assertEquals(1, ((DirectionalViewPager) BasePageViewController.view.getViewAtPosition(2)).getCurrentItem());
		// After the jump, the scrubber closes on its own.
		assertTrue(AppHost.idleUntil(() -> !reader.scrubber.isShown(), 5000));
	}

	@Test
	public void aDocumentButtonJumpsToItsPage() throws Exception {
		openReader(104); // its document 14, "button_menu" on page 7, is a button-bar page with the image 14_buttonbar.png
		ViewGroup bar = (ViewGroup) reader.findViewById(R.id.menubar);
		View button = null;
		// Each child of the bar holds a view with id button, tagged with the page it targets; the
		// loop keeps the last one tagged 7.
		for (int i = 0; i < bar.getChildCount(); i++) {
			View b = bar.getChildAt(i).findViewById(R.id.button);
			if (Integer.valueOf(7).equals(b.getTag())) {
				button = b;
			}
		}
		assertNotNull("document button", button);
		button.performClick();
		// Page 7 is pager item 6.
		assertEquals(7, reader.readerManager.currentPage);
		assertEquals("14", reader.readerManager.currentDoc.l_document.docID);
		assertEquals(6, BasePageViewController.view.getCurrentItem());

		button.performClick(); // the button of the page shown hops back to the page before
		assertEquals(1, reader.readerManager.currentPage);
		assertEquals(0, BasePageViewController.view.getCurrentItem());
	}

	@Test
	public void rotationKeepsTheDocument() throws Exception {
		openReader(101);
		swipe(0.8f, 0.5f, 0.1f, 0.5f);
		assertEquals("2", reader.readerManager.currentDoc.l_document.docID);
		// The "+" prefix adds landscape to the class's tablet qualifiers, and configurationChange
		// applies it to the running reader.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle(300);
		assertTrue(BasePageViewController.getIsLandscape());
		assertEquals("2", reader.readerManager.currentDoc.l_document.docID);
		int item = BasePageViewController.view.getCurrentItem();
		// The pager keeps the page that was showing: its item is currentPage - 1.
		assertEquals(reader.readerManager.currentPage - 1, item);
		// The pages are built again after the change, so the test waits for the web view to exist.
		assertTrue(AppHost.idleUntil(() -> page(item, 0) != null, 5000));
		// In landscape the page loads the L image instead of the portrait P one.
		assertTrue(html(page(item, 0)).contains("d2-s1-L"));
	}

	@Test
	public void rotationOnASecondSegmentKeepsThatSegment() throws Exception {
		openReader(101);
		swipe(0.8f, 0.5f, 0.1f, 0.5f);
		swipe(0.8f, 0.5f, 0.1f, 0.5f);
		swipe(0.5f, 0.8f, 0.5f, 0.1f);
		assertEquals(2, reader.readerManager.currentSegment);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Here settle is used, not a plain idle, so that the segment pager scrolls back to segment
		// index 1 before the asserts.
		settle();
		assertEquals("3", reader.readerManager.currentDoc.l_document.docID);
		assertEquals(2, reader.readerManager.currentSegment);
		DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(reader.readerManager.currentPage - 1);
		assertEquals(1, segments.getCurrentItem());
		assertTrue(html(page(reader.readerManager.currentPage - 1, 1)).contains("d3-s2-L"));
	}

	@Test
	public void theBackKeyAlsoReturnsToTheStore() throws Exception {
		openReader(101);
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
	}

	@Test
	public void theWebBarOpensGoesBackAndCloses() throws Exception {
		openReader(101);
		String first = "https://www.example.com/";
		String second = "https://www.example.com/news";
		// With false the page pager stays shown; the flip test passes true and checks that the
		// pages hide.
		reader.openWebViewFullScreen(first, false); // as a full-screen link action opens it
		View webBar = reader.findViewById(R.id.webbar);
		WebView web = (WebView) reader.findViewById(R.id.webview);
		View back = reader.findViewById(R.id.backbtn);
		assertTrue(webBar.isShown());
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
		// the web engine's part: the page loads, then the reader follows a link on it
		shadowOf(web).pushEntryToHistory(first);
		shadowOf(web).getWebViewClient().onPageFinished(web, first);
		assertEquals(View.GONE, back.getVisibility());
		shadowOf(web).pushEntryToHistory(second);
		shadowOf(web).getWebViewClient().onPageFinished(web, second);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(first, web.getUrl());

		reader.findViewById(R.id.closebtn).performClick();
		assertFalse(webBar.isShown());
		// Closing loads about:blank into the web view and hides the bar.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theWebBarOpenedWithTheFlipTurnsThePagesAwayAndBack() throws Exception {
		openReader(101);
		View webBar = reader.findViewById(R.id.webbar);
		reader.openWebViewFullScreen("https://www.example.com/", true);
		// settle lets the page-turn animation finish before the visibility checks.
		settle();
		assertTrue(webBar.isShown());
		assertFalse(BasePageViewController.view.isShown());

		reader.findViewById(R.id.closebtn).performClick();
		settle();
		assertFalse(webBar.isShown());
		assertTrue(BasePageViewController.view.isShown());
	}

	@Test
	public void searchInsideTheIssueAndAHitJumpsToItsPage() throws Exception {
		openReader(101);
		reader.searchButton.performClick();
		// The search button shows a dialog, which is the latest one. setQuery with submit set to
		// true starts the search.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SearchView) dialog.findViewById(R.id.searchtext)).setQuery("floodlights", true);
		ListView results = (ListView) dialog.findViewById(R.id.searchResults);
		// The results arrive from a background search, so the test waits for the adapter to fill.
		assertTrue(AppHost.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 20000));
		assertEquals(1, results.getAdapter().getCount());
		// The row's click listener is on the view the adapter builds, so the test builds row 0 and
		// clicks it.
		results.getAdapter().getView(0, null, results).performClick(); // the hit is document 3 (broadcast 80)
		assertTrue(AppHost.idleUntil(() -> reader.readerManager.currentPage == 3, 5000));
		assertEquals("3", reader.readerManager.currentDoc.l_document.docID);
		assertEquals(2, BasePageViewController.view.getCurrentItem());
	}

	@Test
	public void refreshOfTheWholeIssueDownloadsItAgainFromTheServer() throws Exception {
		openReader(101);
		File image = new File(reader.readerManager.issue._getIssueFolder(), "d2-s1-P.jpg");
		// A zero timestamp marks the file, so a new download shows as a later lastModified.
		assertTrue(image.setLastModified(0));
		View bar = reader.findViewById(R.id.menubar);
		reader.refreshButton.performClick(); // its listener is the code's way in to refreshPressed
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.refresh_message), shadowOf(choose).getTitle().toString());
		// Item 1 of the chooser is the entire issue and item 0 is the current feature.
		shadowOf(choose).clickOnItem(1); // the entire issue
		// The test first waits for inRefresh to become true, so the next wait cannot pass before
		// the refresh has started.
		assertTrue(AppHost.idleUntil(() -> reader.inRefresh, 5000));
		assertTrue(AppHost.idleUntil(() -> !reader.inRefresh && bar.getVisibility() == View.VISIBLE, 20000));
		assertTrue(image.length() > 0);
		assertTrue(image.lastModified() > 0);
		assertTrue(html(page(0, 0)).contains("d1-s1-P"));
	}

	@Test
	public void refreshOfTheCurrentFeatureDownloadsOnlyItsPagesAgain() throws Exception {
		openReader(101);
		File current = new File(reader.readerManager.issue._getIssueFolder(), "d1-s1-P.jpg");
		File other = new File(reader.readerManager.issue._getIssueFolder(), "d2-s1-P.jpg");
		assertTrue(current.setLastModified(0) && other.setLastModified(0));
		View bar = reader.findViewById(R.id.menubar);
		reader.refreshButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the current feature
		assertTrue(AppHost.idleUntil(() -> reader.inRefresh, 5000));
		assertTrue(AppHost.idleUntil(() -> !reader.inRefresh && bar.getVisibility() == View.VISIBLE, 20000));
		assertTrue(current.length() > 0 && current.lastModified() > 0);
		// A timestamp still at 0 shows that document 2's page was not fetched again.
		assertEquals(0, other.lastModified());
	}

	@Test
	public void aRefreshTheServerCannotAnswerSaysSoAndGivesTheReaderBack() throws Exception {
		openReader(101);
		// With the server stopped, the refresh request fails and the reader shows the failure
		// toast.
		AppHost.server().stop();
		reader.refreshButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(AppHost.idleUntil(() -> "Content update failed, please try again.".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(AppHost.idleUntil(() -> !reader.inRefresh, 5000));
		// The progress view's id comes from an integer resource, not from R.id.
		View progress = reader.findViewById(reader.getResources().getInteger(R.integer.REFRESH_PROGRESS_ID));
		assertFalse(progress.isShown());
		reader.homeButton.performClick(); // the buttons work again
		assertTrue(reader.isFinishing());
	}

	@Test
	public void theScrapbookButtonSavesThePageToTheScrapbook() throws Exception {
		openReader(101);
		swipe(0.8f, 0.5f, 0.1f, 0.5f);
		// After the swipe the page shown is document 2, so that is the page saved.
		reader.scrapbookButton.performClick();
		assertTrue(AppHost.idleUntil(() -> BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE.equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The scrapbook is a serialised GPEdition in a file; the newest scrap is the last entry of
		// its documentList.
		GPEdition scrap = (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(ScrapbookData.scrapIssueFilePath));
		assertEquals("2", scrap.documentList.get(scrap.documentList.size() - 1).docID);
	}

	// ---- helpers

	/** Store tab, the issue chosen, downloaded with its Download button, opened with View: the reader built from the Intent. */
	private void openReader(int issueId) throws Exception {
		store = StoreSteps.openStore().get();
		// The choose step needs the store's scroller to be built first, so the test waits for it.
		StoreSteps.waitForScroller(store);
		StoreSteps.choose(store, issueId);
		StoreSteps.downloadByButton(store);
		StoreSteps.click(store, R.id.viewbuttonB13, R.id.viewbuttonLeftB13);
		readerIntent = StoreSteps.startedReader(store);
		// The started Intent is built into a reader activity through the controller; reader is
		// that activity.
		controller = StoreSteps.buildReader(readerIntent);
		reader = controller.get();
		// The first page's web view is built after the activity starts, so the test waits for it.
		assertTrue("first page", AppHost.idleUntil(() -> page(0, 0) != null, 5000));
	}

	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A finger drag over the reader's window, in fractions of its size, then the page settles. */
	private void swipe(float fromX, float fromY, float toX, float toY) {
		View window = reader.getWindow().getDecorView();
		int w = window.getWidth();
		int h = window.getHeight();
		long down = SystemClock.uptimeMillis();
		touch(window, down, down, MotionEvent.ACTION_DOWN, fromX * w, fromY * h);
		// Ten MOVE events 20 ms apart go in even steps: from 0.8 to 0.1, step 5 is at 0.45 of the
		// width. The UP follows at 220 ms.
		for (int i = 1; i <= 10; i++) {
			touch(window, down, down + i * 20, MotionEvent.ACTION_MOVE, (fromX + (toX - fromX) * i / 10) * w,
					(fromY + (toY - fromY) * i / 10) * h);
		}
		touch(window, down, down + 220, MotionEvent.ACTION_UP, toX * w, toY * h);
		settle();
	}

	/** Time passes and frames are drawn, so scrolls and animations run to their end. */
	private void settle() {
		View window = reader.getWindow().getDecorView();
		// Drawing into a bitmap canvas the window's size makes the views run their scroll steps,
		// as frames would.
		Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// Three rounds of 600 ms advance the clock by 1800 ms in all, with a frame after each
		// round.
		for (int i = 0; i < 3; i++) {
			clock(600);
			window.draw(frame);
		}
		// Runs what the scrolls and animations posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(float x, float y) {
		View window = reader.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		touch(window, down, down, MotionEvent.ACTION_DOWN, x * window.getWidth(), y * window.getHeight());
		// A DOWN and an UP 50 ms apart, at the same point, count as a single tap.
		touch(window, down, down + 50, MotionEvent.ACTION_UP, x * window.getWidth(), y * window.getHeight());
		idle(50);
	}

	/** The page web view of a feature (0-based) and segment (0-based), as the pagers hold it; null when not built. */
	private static PinchingWebView page(int feature, int segment) {
		// The outer pager's position is the feature; each of its views is a pager whose position
		// is the segment. Either can be unbuilt, and then the result is null.
		DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(feature);
		View rl = segments == null ? null : segments.getViewAtPosition(segment);
		if (rl == null) {
			return null;
		}
		// The segment's view holds a frame, which holds a group whose first child is the page web
		// view.
		ViewGroup frame = (ViewGroup) ((ViewGroup) rl).getChildAt(0);
		return (PinchingWebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}
}
