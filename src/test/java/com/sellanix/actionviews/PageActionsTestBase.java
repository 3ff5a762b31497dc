package com.sellanix.actionviews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velsanor.StoreSteps.children;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.fullscreen.FullScreenVideoViewActivity;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPProduct;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.views.PinchingWebView;
import com.velsanor.StoreSteps;

import cyvaren.iconpublishing.motocourse.MainMenu;
import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;

/**
 * What the page-action tests share: the reader opened on the content-server stand-in's issue 104 "Actions Showcase"
 * (1 links, 2 layers, 3 video and audio, 4 slides, 5 widget, shop and pan-and-scan slides, 6 reveal and paths) from the Store tab's
 * messages (select 72, download 66, View 62), pages shown as a swipe settles, and taps as short touches on the
 * reader's pager at a hot spot.
 */
abstract class PageActionsTestBase {

	BasePageViewController reader;
	private final List<Intent> pageMessages = new ArrayList<Intent>();

	/** The store's and the reader's statics outlive a test (one JVM): none is carried into or out of one. */
	@Before
	@After
	public void clearStatics() {
		StoreSteps.clearReaderStatics();
		FullScreenVideoViewActivity.showing = false;
		FullScreenVideoViewActivity.parent = null;
		ShadowMediaPlayer.resetStaticState();
	}

	// ---- helpers

	/** Store tab: issue 104 selected (72), downloaded (66) and viewed (62); the reader built from the Intent the store starts. */
	void openReader() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
		StoreView store = AppHost.openTab(menu, "Store", StoreView.class).get();
		StoreSteps.waitForIssueList(104);
		StoreSteps.select(104);
		StoreSteps.download(104);
		reader = StoreSteps.buildReader(StoreSteps.view(store, 104)).get();
		assertTrue("first page", AppHost.idleUntil(() -> reader.findCurrentSegmentView() != null, 5000));
		idle();
	}

	/** The page a swipe settles on (1-based), handed on by the pager's page-change listener. */
	void showPage(int page) {
		BasePageViewController.view.setCurrentItem(page - 1, false);
		assertTrue(AppHost.idleUntil(() -> reader.readerManager.currentPage == page && reader.findCurrentSegmentView() != null, 5000));
		idle();
	}

	/** A page with sound or film: the device's media player is told the files' length first. */
	void showPageWithMedia(int page) {
		String pictures = reader.readerManager.issue._getPicturesFolder();
		for (String name : new String[] {"a1-hires.wav", "m1-hires.wav"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pictures + "/" + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		showPage(page);
	}

	static void idle() {
		StoreSteps.idle(150);
	}

	boolean tapAction(int id) {
		GPTabletActionPlacement pl = placement(id);
		return tap(pl.x + pl.width / 2, pl.y + pl.height / 2);
	}

	/** Two short touches 120 ms apart on the reader's pager at the centre of the action's placement. */
	void doubleTapAction(int id) {
		GPTabletActionPlacement pl = placement(id);
		float sx = (float) ((pl.x + pl.width / 2) * BasePageViewController.scalingRatio + PinchingWebView.padLeft);
		float sy = (float) ((pl.y + pl.height / 2) * BasePageViewController.scalingRatio + PinchingWebView.padTop);
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			StoreSteps.touch(BasePageViewController.view, i < 2 ? t : t + 120, t + 40 * i + (i > 1 ? 40 : 0), actions[i], sx, sy);
		}
		StoreSteps.clock(400);
	}

	/** A short touch on the reader's pager at a point in page units. */
	boolean tap(double x, double y) {
		float sx = (float) (x * BasePageViewController.scalingRatio + PinchingWebView.padLeft);
		float sy = (float) (y * BasePageViewController.scalingRatio + PinchingWebView.padTop);
		long t = SystemClock.uptimeMillis();
		StoreSteps.touch(BasePageViewController.view, t, t, MotionEvent.ACTION_DOWN, sx, sy);
		boolean handled = StoreSteps.touch(BasePageViewController.view, t, t + 40, MotionEvent.ACTION_UP, sx, sy);
		idle();
		return handled;
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		StoreSteps.touch(v, t, t, action, 1, 1);
	}

	GPTabletActionPlacement placement(int id) {
		for (GPTabletActionPlacement pl : action(id).tabletActionPlacementList) {
			if (pl.isLandscape == BasePageViewController.getIsLandscape()) {
				return pl;
			}
		}
		throw new AssertionError("no placement for " + id);
	}

	GPTabletAction action(int id) {
		for (GPDocument doc : reader.readerManager.issue.getDocumentList()) {
			for (GPTabletAction ta : doc.getTabletActionList()) {
				if (String.valueOf(id).equals(ta.tabletActionID)) {
					return ta;
				}
			}
		}
		throw new AssertionError("no action " + id);
	}

	GPProduct product(int id) {
		for (GPProduct p : reader.readerManager.issue.productList) {
			if (p.productID == id) {
				return p;
			}
		}
		throw new AssertionError("no product " + id);
	}

	/** The last HTML the current page's web view loaded. */
	String pageHtml() {
		return shadowOf(reader.findCurrentSegmentImageView()).getLastLoadDataWithBaseURL().data;
	}

	int overlaysShown() {
		return children(reader.findCurrentSegmentView(), overlayView.class).size();
	}

	void listenToPageMessages() {
		BaseGPApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pageMessages.add(intent);
			}
		}, new IntentFilter("android.intent.action.BasePage"), Context.RECEIVER_NOT_EXPORTED);
	}

	int lastPageMessage() {
		idle();
		return pageMessages.get(pageMessages.size() - 1).getIntExtra(MessageTypes.MSG_TYPE, -1);
	}
}
