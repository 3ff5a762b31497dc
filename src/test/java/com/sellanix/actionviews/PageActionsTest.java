package com.sellanix.actionviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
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

import stubs.AppHost;

/**
 * The page actions (issue 12), each on its page of the content-server stand-in's issue 104 "Actions Showcase",
 * opened from the Store tab's messages (select 72, download 66, view 62) in the reader the store starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

	private BasePageViewController reader;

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
	public void probe() throws Exception {
		openReader();
		System.out.println("PROBE ratio=" + BasePageViewController.scalingRatio + " pad=" + PinchingWebView.padLeft + "," + PinchingWebView.padTop
				+ " pager=" + BasePageViewController.view.getWidth() + "x" + BasePageViewController.view.getHeight()
				+ " page=" + reader.readerManager.currentPage + " land=" + BasePageViewController.getIsLandscape());
		tap(1, 1);
		System.out.println("PROBE after tap page=" + reader.readerManager.currentPage);
		for (int p = 2; p <= 6; p++) {
			showPage(p);
			System.out.println("PROBE page " + p + " -> " + reader.readerManager.currentPage + " segview=" + reader.findCurrentSegmentView());
		}
	}

	// ---- helpers

	/** Store tab: issue 104 selected (72), downloaded (66) and viewed (62); the reader built from the Intent the store starts. */
	private void openReader() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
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
	}

	/** The page a swipe settles on (1-based), as the pager's page-change listener hands it on. */
	private void showPage(int page) {
		BasePageViewController.view.setCurrentItem(page - 1, false);
		AppHost.idleUntil(() -> reader.readerManager.currentPage == page && reader.findCurrentSegmentView() != null, 5000);
		AppHost.idleUntil(() -> false, 200);
	}

	/** A short touch on the reader's pager at the centre of the action's first placement for this orientation. */
	private boolean tapAction(GPTabletAction action) {
		for (GPTabletActionPlacement pl : action.tabletActionPlacementList) {
			if (pl.isLandscape == BasePageViewController.getIsLandscape()) {
				return tap(pl.x + pl.width / 2, pl.y + pl.height / 2);
			}
		}
		throw new AssertionError("no placement");
	}

	/** A short touch at a point in page units, through the pager's own touch handling. */
	private boolean tap(double x, double y) {
		float sx = (float) (x * BasePageViewController.scalingRatio + PinchingWebView.padLeft);
		float sy = (float) (y * BasePageViewController.scalingRatio + PinchingWebView.padTop);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0);
		BasePageViewController.view.dispatchTouchEvent(down);
		boolean handled = BasePageViewController.view.dispatchTouchEvent(up);
		AppHost.idleUntil(() -> false, 200);
		return handled;
	}

	private GPTabletAction action(int id) {
		for (com.sellanix.gp.GPDocument doc : reader.readerManager.issue.getDocumentList()) {
			for (GPTabletAction ta : doc.getTabletActionList()) {
				if (String.valueOf(id).equals(ta.tabletActionID)) {
					return ta;
				}
			}
		}
		throw new AssertionError("no action " + id);
	}
}
