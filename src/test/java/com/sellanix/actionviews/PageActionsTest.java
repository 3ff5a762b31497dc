package com.sellanix.actionviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.fullscreen.FullScreenVideoViewActivity;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPProduct;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.viewcontrollers.MyDirectionalViewPager;
import com.sellanix.viewcontrollers.MyFeatureAdapter;
import com.sellanix.views.PinchingWebView;
import com.velsanor.Build13MessageHelper;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;

/**
 * The page actions (issue 12), each on its page of the content-server stand-in's issue 104 "Actions Showcase"
 * (1 links, 2 layers, 3 video and audio, 4 slides, 5 widget and shop, 6 reveal and paths), opened from the
 * Store tab's messages (select 72, download 66, View 62) in the reader the store starts; taps are short
 * touches on the reader's pager at the hot spot.
 */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

	private BasePageViewController reader;
	/** A publication with a shop: its settings want products (WANT_PRODUCTS), fetched with the issue. */
	private boolean shop;
	private final List<Intent> pageMessages = new ArrayList<Intent>();

	/** The store's and the reader's statics outlive a test (one JVM): none is carried into or out of one. */
	@Before
	@After
	public void clearStatics() {
		BaseStoreViewController.storeContext = null;
		NewBaseStoreViewController.selectedIssue = null;
		NewBaseStoreViewController.DrawWindowThreadExecuting = false;
		MyDirectionalViewPager.bookmark_locked = false;
		MyFeatureAdapter.SetScrollToBookMark = false;
		FullScreenVideoViewActivity.showing = false;
		FullScreenVideoViewActivity.parent = null;
		ShadowMediaPlayer.resetStaticState();
		BaseGPApplication.WANT_PRODUCTS = false;
	}

	@Test
	public void jumpTapGoesToItsPageAndTheBackJumpReturns() throws Exception {
		openReader();
		assertTrue(tapAction(1)); // "To the slides"
		assertEquals(4, reader.readerManager.currentPage);
		assertEquals(3, BasePageViewController.view.getCurrentItem());
		idle();
		assertTrue(tapAction(18)); // "Back": -1
		assertEquals(1, reader.readerManager.currentPage);
		assertEquals(0, BasePageViewController.view.getCurrentItem());
	}

	@Test
	public void stackTapShowsTheLayerAndItsCloseButtonHidesIt() throws Exception {
		openReader();
		showPage(2);
		assertTrue(tapAction(4));
		assertSame(action(4), reader.readerManager.findCurrentActionForSegment(1, false));
		assertTrue(pageHtml().contains("layer1"));
		assertTrue(tapAction(5)); // the close button on the layer
		assertNull(reader.readerManager.findCurrentActionForSegment(1, false));
		assertFalse(pageHtml().contains("layer1"));
	}

	@Test
	public void overlayPlaysByItselfAndATapTogglesTheTappedOne() throws Exception {
		openReader();
		showPage(2);
		assertEquals(1, overlaysShown()); // "Overlay" plays as the page shows
		assertTrue(tapAction(19)); // "Pit board"
		assertEquals(2, overlaysShown());
		assertTrue(reader.readerManager.findActiveOverlaysForSegment(1).contains(action(19)));
		assertTrue(tapAction(19));
		assertFalse(reader.readerManager.findActiveOverlaysForSegment(1).contains(action(19)));
		assertEquals(1, overlaysShown());
	}

	@Test
	public void animationPathTapPlaysItsArtworkAlongThePath() throws Exception {
		openReader();
		showPage(6);
		GPTabletActionPlacement pl = placement(20);
		assertTrue(tap(12, 90)); // inside the first rectangle of the path
		animationView path = null;
		for (View v : children(reader.findCurrentSegmentView(), animationView.class)) {
			if (((animationView) v).AnimationAction == action(20)) {
				path = (animationView) v;
			}
		}
		assertNotNull(path);
		assertNotNull(((BitmapDrawable) path.image.getDrawable()).getBitmap());
		assertEquals(2, path.path.size());
		assertTrue(path.AnimationAction.hasPlayed);
		assertEquals(pl, path.placement);
	}

	@Test
	public void urlTapsOpenTheBrowserTheWebBarMailAndPhone() throws Exception {
		openReader();
		assertTrue(tapAction(2)); // "Website", openStyle 1
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());

		assertTrue(tapAction(15)); // openStyle 2: the reader's own web bar
		assertEquals(View.VISIBLE, reader.findViewById(R.id.webbar).getVisibility());
		assertEquals("https://www.example.com/results", shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());

		tapAction(16); // mailto
		Intent mail = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("editor@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Showcase", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tapAction(17); // tel:
		Intent call = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+441234567890", call.getDataString());
	}

	@Test
	public void productTapAddsToTheBasketWithTheAddDialogThenOffersRemove() throws Exception {
		shop = true;
		openReader();
		listenToPageMessages();
		showPage(5);
		GPProduct cap = product(7);
		assertEquals(0, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
		tapAction(12);
		assertEquals(1, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
		assertEquals(MessageTypes.MSG_SHOW_ADD_FROM_FAVORITES_DIALOG, lastPageMessage());
		tapAction(12); // already in the basket: the remove dialog instead
		assertEquals(1, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
		assertEquals(MessageTypes.MSG_SHOW_REMOVE_FROM_FAVORITES_DIALOG, lastPageMessage());
	}

	@Test
	public void socialMediaTapSharesTheActionsPost() throws Exception {
		openReader();
		assertTrue(tapAction(3));
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Motocourse", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The actions showcase issue https://www.example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void slideshowSwipesAdvancesByItselfAndGoesFullScreen() throws Exception {
		openReader();
		showPage(4);
		slideShowView slides = (slideShowView) children(reader.findCurrentSegmentView(), slideShowView.class).get(0);
		assertEquals(3, slides.mySlideAdapter.getNumSlides());
		slides.view.setCurrentItem(1); // a swipe settles on the next slide
		assertEquals(1, slides.lastScrollPosition);
		assertTrue(slides.timer_running);
		assertTrue(AppHost.idleUntil(() -> slides.lastScrollPosition == 2, 8000)); // every 3 seconds
		doubleTapAction(9);
		assertTrue(slides.isFullScreen);
		doubleTapAction(9);
		assertFalse(slides.isFullScreen);
	}

	@Test
	public void videoPlaysInPlaceGoesFullScreenAndReturns() throws Exception {
		openReader();
		showPageWithMedia(3);
		videoView video = (videoView) children(reader.findCurrentSegmentView(), videoView.class).get(0);
		File movie = new File(reader.readerManager.issue._getPicturesFolder(), "m1-hires.wav");
		assertEquals(movie.getPath(), video.moviepath);
		touch(video.player, MotionEvent.ACTION_DOWN); // a touch on the stopped movie starts it
		assertTrue(AppHost.idleUntil(() -> video.player.isPlaying(), 5000));
		ViewGroup inPlace = (ViewGroup) video.player.getParent();

		video.getFullScreen();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(FullScreenVideoViewActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<FullScreenVideoViewActivity> full = Robolectric.buildActivity(FullScreenVideoViewActivity.class, intent).setup();
		assertTrue(video.isFullScreen);
		assertNotSame(inPlace, video.player.getParent());
		full.get().onBackPressed();
		assertSame(inPlace, video.player.getParent());
		assertFalse(video.isFullScreen);
		assertTrue(full.get().isFinishing());
	}

	@Test
	public void audioPlaysFromItsButtonAndTheShakeItNamesTogglesIt() throws Exception {
		openReader();
		showPageWithMedia(3);
		audioView audio = (audioView) children(reader.findCurrentSegmentView(), audioView.class).get(0);
		assertTrue(audio.player.prepared);
		assertFalse(audio.player.isPlaying()); // shake-activated: it waits
		reader.handleShake(); // the first shake, the one the action names
		assertTrue(audio.player.isPlaying());
		reader.handleShake();
		assertFalse(audio.player.isPlaying());
		audio.button.performClick();
		assertTrue(audio.player.isPlaying());
	}

	@Test
	public void widgetLoadsItsPageAndItsBridgeStoresAndReturnsValues() throws Exception {
		openReader();
		showPage(5);
		widgetView widget = (widgetView) children(reader.findCurrentSegmentView(), widgetView.class).get(0);
		String folder = reader.readerManager.issue._getIssueFolder();
		assertEquals("file:///" + folder + "/widget1/index.html", shadowOf(widget.webview).getLastLoadedUrl());
		widget.loadPList("oppolisreader:setKeyValue:bestLap:1m42s", widget.webview);
		widget.loadPList("oppolisreader:getKeyValue:bestLap:showLap", widget.webview);
		assertEquals("javascript:showLap('1m42s')", shadowOf(widget.webview).getLastLoadedUrl());
		widget.loadPList("oppolisreader:getKeyValue:unknown:showLap", widget.webview);
		assertTrue(shadowOf(widget.webview).getLastLoadedUrl().startsWith("javascript:showLap("));
	}

	@Test
	public void revealAndContentScrollerShowTheirImages() throws Exception {
		openReader();
		showPage(6);
		revealView reveal = (revealView) children(reader.findCurrentSegmentView(), revealView.class).get(0);
		assertNotNull(reveal.revealBitmap);
		assertNotNull(reveal.obscureBitmap);
		showPage(4);
		contentScrollerView scroller = (contentScrollerView) children(reader.findCurrentSegmentView(), contentScrollerView.class).get(0);
		assertNotNull(((BitmapDrawable) scroller.image.getDrawable()).getBitmap());
		assertTrue(scroller.numPages > 1);
	}

	// ---- helpers

	/** Store tab: issue 104 selected (72), downloaded (66) and viewed (62); the reader built from the Intent the store starts. */
	private void openReader() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
		BaseGPApplication.WANT_PRODUCTS = shop;
		StoreView store = AppHost.openTab(menu, "Store", StoreView.class).get();
		assertTrue(AppHost.idleUntil(() -> !NewBaseStoreViewController.loadingFromServer
				&& NewBaseStoreViewController.selectedIssue != null, 20000));
		Build13MessageHelper.sendJumpToIssueByID(104);
		assertTrue(AppHost.idleUntil(() -> NewBaseStoreViewController.selectedIssue.issueID == 104, 20000));
		Build13MessageHelper.sendButtonDownloadClicked(104);
		assertTrue("downloaded", AppHost.idleUntil(() -> NewBaseStoreViewController.selectedIssue.getDownloadState() == 3, 20000));
		Build13MessageHelper.sendButtonViewClicked(104);
		assertTrue(AppHost.idleUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null, 20000));
		Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
		reader = Robolectric.buildActivity(BasePageViewController.class, intent).setup().get();
		assertTrue("first page", AppHost.idleUntil(() -> reader.findCurrentSegmentView() != null, 5000));
		idle();
	}

	/** The page a swipe settles on (1-based), handed on by the pager's page-change listener. */
	private void showPage(int page) {
		BasePageViewController.view.setCurrentItem(page - 1, false);
		assertTrue(AppHost.idleUntil(() -> reader.readerManager.currentPage == page && reader.findCurrentSegmentView() != null, 5000));
		idle();
	}

	/** A page with sound or film: the device's media player is told the files' length first. */
	private void showPageWithMedia(int page) {
		String pictures = reader.readerManager.issue._getPicturesFolder();
		for (String name : new String[] {"a1-hires.wav", "m1-hires.wav"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pictures + "/" + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		showPage(page);
	}

	private static void idle() {
		AppHost.idleUntil(() -> false, 150);
	}

	private boolean tapAction(int id) {
		GPTabletActionPlacement pl = placement(id);
		return tap(pl.x + pl.width / 2, pl.y + pl.height / 2);
	}

	private void doubleTapAction(int id) {
		tapAction(id);
		tapAction(id);
	}

	/** A short touch on the reader's pager at a point in page units. */
	private boolean tap(double x, double y) {
		float sx = (float) (x * BasePageViewController.scalingRatio + PinchingWebView.padLeft);
		float sy = (float) (y * BasePageViewController.scalingRatio + PinchingWebView.padTop);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, sx, sy, 0);
		BasePageViewController.view.dispatchTouchEvent(down);
		boolean handled = BasePageViewController.view.dispatchTouchEvent(up);
		idle();
		return handled;
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private GPTabletActionPlacement placement(int id) {
		for (GPTabletActionPlacement pl : action(id).tabletActionPlacementList) {
			if (pl.isLandscape == BasePageViewController.getIsLandscape()) {
				return pl;
			}
		}
		throw new AssertionError("no placement for " + id);
	}

	private GPTabletAction action(int id) {
		for (GPDocument doc : reader.readerManager.issue.getDocumentList()) {
			for (GPTabletAction ta : doc.getTabletActionList()) {
				if (String.valueOf(id).equals(ta.tabletActionID)) {
					return ta;
				}
			}
		}
		throw new AssertionError("no action " + id);
	}

	private GPProduct product(int id) {
		for (GPProduct p : reader.readerManager.issue.productList) {
			if (p.productID == id) {
				return p;
			}
		}
		throw new AssertionError("no product " + id);
	}

	/** The last HTML the current page's web view loaded. */
	private String pageHtml() {
		return shadowOf(reader.findCurrentSegmentImageView()).getLastLoadDataWithBaseURL().data;
	}

	private int overlaysShown() {
		return children(reader.findCurrentSegmentView(), overlayView.class).size();
	}

	private static void dump(View v, String ind) {
		System.out.println("PROBE " + ind + v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	/** The views of a type anywhere under the group. */
	private static List<View> children(ViewGroup group, Class<?> type) {
		List<View> found = new ArrayList<View>();
		for (int i = 0; group != null && i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) {
				found.add(v);
			} else if (v instanceof ViewGroup) {
				found.addAll(children((ViewGroup) v, type));
			}
		}
		return found;
	}

	private void listenToPageMessages() {
		BaseGPApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pageMessages.add(intent);
			}
		}, new IntentFilter("android.intent.action.BasePage"), Context.RECEIVER_NOT_EXPORTED);
	}

	private int lastPageMessage() {
		idle();
		return pageMessages.get(pageMessages.size() - 1).getIntExtra(MessageTypes.MSG_TYPE, -1);
	}
}
