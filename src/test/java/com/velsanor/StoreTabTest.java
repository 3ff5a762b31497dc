/*
 * Drives MainMenu's Store tab end to end: each test calls openStore, which starts the menu, opens
 * the tab and waits until the cover scroller and the menu's search button are shown, then acts
 * through the store's buttons, the scroller's script interface, dialogs and lifecycle calls.
 * Results are read from NewBaseStoreViewController statics (frontCoverList, specials,
 * selectedIssue, loadingFromServer), from the issue objects and from the views; clearStatics
 * resets those statics before and after every test since they outlive it. Each store button exists
 * in a right and a left placement, and the text, shown and click helpers act on whichever one is
 * displayed.
 */
package com.velsanor;

import static com.velsanor.StoreSteps.downloadByButton;
import static com.velsanor.StoreSteps.holdBackgroundTasks;
import static com.velsanor.StoreSteps.ids;
import static com.velsanor.StoreSteps.issue;
import static com.velsanor.StoreSteps.release;
import static com.velsanor.StoreSteps.waitForScroller;
import static com.velsanor.StoreSteps.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;

import cyvaren.iconpublishing.motocourse.MainMenu;
import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import download.Downloader;

import java.io.File;
import java.util.List;

import stubs.AppHost;
import stubs.BillingServiceStandIn;
import stubs.ContentServer;

/**
 * The Store tab, each job from MainMenu's Store tab on the content-server stand-in's data:
 * 101 free, 102 paid (store_id motocourse_issue_2), 103 free and special (republished), 104 free.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {

	/**
	 * Set by openStore and read by the helpers below, so a test must call openStore before using
	 * them.
	 */
	private MainMenu menu;
	private ActivityController<StoreView> tab;
	private StoreView store;

	/** The store's statics outlive a test (one JVM): none is carried into or out of one. */
	@Before
	@After
	public void clearStatics() {
		StoreSteps.clearStoreStatics();
	}

	@Test
	public void issueListLoadsAndTheScrollerShowsTheCovers() throws Exception {
		openStore(new BillingServiceStandIn());
		// Of the four issues, 103 is special and is left out here; the other three run from 104
		// down to 101, and 103 alone lands in specials.
		assertEquals("[104, 102, 101]", ids(NewBaseStoreViewController.frontCoverList));
		assertEquals("[103]", ids(NewBaseStoreViewController.specials));
		String html = scrollerHtml();
		for (GPEdition ed : NewBaseStoreViewController.frontCoverList) {
			assertTrue(html.contains("scrubberClicked(" + ed.issueID + ")"));
			// The cover file is the one Build13Helper picks for the issue's orientation; a zero
			// length means it was not fetched, and the scroller HTML must refer to it by its full
			// path.
			File cover = new File(ed._getIssueFolder(), Build13Helper.getFileNameFromOrientation(ed));
			assertTrue(cover + " downloaded", cover.length() > 0);
			assertTrue(html.contains(cover.getPath()));
		}
		// The special issue gets no scrubberClicked call, so the scroller cannot select it.
		assertFalse(html.contains("scrubberClicked(103)"));
	}

	@Test
	public void choosingAnIssueShowsItsDetailsPriceAndButtonsByOwnership() throws Exception {
		openStore(new BillingServiceStandIn() {
			{
				// The instance initializer fills the price map before openStore hands the billing
				// object to the app, keyed by the paid issue's store_id.
				prices.putString("motocourse_issue_2", "£2.99");
			}
		});
		choose(102);
		assertEquals("Summer 2025", text(R.id.latesttitle));
		assertEquals("Mid-season review: who leads the championship and why.", text(R.id.latesttext));
		assertTrue(shadowOf((WebView) store.findViewById(R.id.coverimage)).getLastLoadDataWithBaseURL().baseUrl
				.endsWith("Summer 2025/"));
		assertTrue(shown(R.id.buybuttonB13, R.id.buybuttonLeftB13));
		// Only one placement is shown, so the price may be in either button's text.
		assertTrue(text(R.id.buybuttonTextB13).contains("£2.99") || text(R.id.buybuttonLeftTextB13).contains("£2.99"));
		assertFalse(shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13));

		choose(101);
		assertTrue(shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13));
		assertFalse(shown(R.id.buybuttonB13, R.id.buybuttonLeftB13));
	}

	@Test
	public void aPaidIssueTheAccountOwnsShowsDownloadButTheServerRefusesIt() throws Exception {
		openStore(new BillingServiceStandIn() {
			{
				// The SKU is upper-case while the store_id is lower-case; the Download button
				// below shows only if ownership matches regardless of case.
				owned.add("MOTOCOURSE_ISSUE_2");
			}
		});
		choose(102);
		assertTrue(shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13));
		assertFalse(shown(R.id.buybuttonB13, R.id.buybuttonLeftB13));

		click(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13); // the stand-in lets no paid issue download
		// State 0 and no Pause button: the refused request leaves the issue as if Download had
		// never been pressed.
		assertEquals(0, NewBaseStoreViewController.selectedIssue.getDownloadState());
		assertFalse(shown(R.id.pausebuttonB13, R.id.pausebuttonLeftB13));
		assertTrue(shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13));
	}

	@Test
	public void downloadShowsProgressAndPauseThenPauseShowsDownload() throws Exception {
		openStore(new BillingServiceStandIn());
		choose(101);
		// Held before the click, so the download task queues instead of running and the Queuing
		// and Pause state can be checked.
		List<Runnable> held = holdBackgroundTasks();
		// Snapshot of the running-download count; the wait below treats a return to this value as
		// the clicked download having ended.
		int running = Downloader.downloadcount;
		click(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13);
		assertTrue(shown(R.id.pausebuttonB13, R.id.pausebuttonLeftB13));
		assertTrue(shown(R.id.progressBar, R.id.progressBarLeft));
		assertEquals("Queuing.....", text(R.id.progressText));

		click(R.id.pausebuttonB13, R.id.pausebuttonLeftB13);
		assertTrue(shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13));
		assertFalse(shown(R.id.pausebuttonB13, R.id.pausebuttonLeftB13));

		// the download goes on in the background, reports its progress, and stops as paused
		release(held);
		assertTrue(AppHost.idleUntil(() -> Downloader.downloadcount == running, 20000));
		// A progress above zero shows the held task reported progress before it stopped.
		assertTrue(((ProgressBar) store.findViewById(R.id.progressBar)).getProgress() > 0);
		// 5 here, not the 3 of a finished download nor the 0 of an issue never started.
		assertEquals(5, NewBaseStoreViewController.selectedIssue.getDownloadState());
		assertTrue(shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13));
		assertFalse(shown(R.id.progressBar, R.id.progressBarLeft));
	}

	@Test
	public void viewOpensTheReaderOnTheIssue() throws Exception {
		openStore(new BillingServiceStandIn());
		choose(101);
		downloadByButton(store);
		click(R.id.viewbuttonB13, R.id.viewbuttonLeftB13);
		StoreSteps.startedReader(store); // the reader, called from the store
		// The reader manager already holds issue 101 once the store has started the reader Intent.
		assertEquals(101, BaseGPApplication.getReaderManager().issue.issueID);
		// the reader itself is another area; here it is only started on the issue
	}

	@Test
	public void deleteAsksThenRemovesTheIssue() throws Exception {
		openStore(new BillingServiceStandIn());
		choose(101);
		downloadByButton(store);
		// Kept before the delete so the later checks look at this issue object whatever the store
		// selects afterwards.
		GPEdition ed = NewBaseStoreViewController.selectedIssue;
		click(R.id.deletebuttonB13, R.id.deletebuttonLeftB13);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("Spring 2025"));
		yes(ask);
		ContentServer server = AppHost.server();
		// The delete counts as done once the ContentServer has recorded this notification.
		assertTrue(AppHost.idleUntil(() -> server.getNotifications().contains("1/101/deleted"), 20000));
		// Not asserted: the checks that follow fail if the Download button never returns.
		AppHost.idleUntil(() -> shown(R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13), 20000);
		assertEquals(0, ed.getDownloadState());
		assertFalse(new File(ed._getIssueFolder(), "d1.png").exists());
		assertFalse(shown(R.id.viewbuttonB13, R.id.viewbuttonLeftB13));
	}

	@Test
	public void changedIssueShowsTheUpdateBadgeAndUpdates() throws Exception {
		openStore(new BillingServiceStandIn());
		// The special issue, 103, is downloaded from the second tab of the store's tab strip.
		specialsTab();
		downloadByButton(store);
		assertFalse(store.findViewById(R.id.updatebadge).isShown());

		tab.pause().resume(); // back to the store: it reloads the issues
		// Not asserted; the update badge check below fails if 103 is never marked changed.
		AppHost.idleUntil(() -> !NewBaseStoreViewController.loadingFromServer && issue(103).hasChanged, 20000);
		specialsTab();
		assertTrue(store.findViewById(R.id.updatebadge).isShown());

		click(R.id.viewbuttonB13, R.id.viewbuttonLeftB13);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New issue updates", shadowOf(ask).getTitle().toString());
		yes(ask);
		AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog(); // Robolectric's network is mobile
		assertTrue(shadowOf(mobileData).getMessage().toString().contains("mobile carrier data"));
		yes(mobileData);
		// Both conditions must hold: the changed flag cleared and the issue downloaded again.
		assertTrue(AppHost.idleUntil(() -> !issue(103).hasChanged && issue(103).getDownloadState() == 3, 20000));
		// The republished issue now reports version 2.
		assertEquals(2, issue(103).getVersionNumber());
		// the store redraws once the download's messages reach it
		assertTrue(AppHost.idleUntil(() -> !store.findViewById(R.id.updatebadge).isShown(), 5000));
	}

	@Test
	public void bannerShowsOverTheStore() throws Exception {
		openStore(new BillingServiceStandIn());
		View banner = store.findViewById(R.id.overbanner);
		assertTrue(AppHost.idleUntil(() -> banner.isShown() && ((ImageView) banner).getDrawable() != null, 20000));
		BitmapDrawable shownBanner = (BitmapDrawable) ((ImageView) banner).getDrawable();
		assertEquals(160, shownBanner.getBitmap().getWidth()); // banner1_P.png, the portrait banner
	}

	@Test
	public void searchFromTheMainMenuListsHitsAndAHitJumpsToItsIssue() throws Exception {
		openStore(new BillingServiceStandIn());
		menu.findViewById(R.id.searchbutton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SearchView) dialog.findViewById(R.id.searchtext)).setQuery("forest", true);
		ListView results = (ListView) dialog.findViewById(R.id.searchResults);
		assertTrue(AppHost.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 20000));
		// Only issue 102, Summer 2025, matches "forest".
		assertEquals(1, results.getAdapter().getCount());
		View hit = results.getAdapter().getView(0, null, results);
		assertTrue(((TextView) hit.findViewById(R.id.list_item_entry_title)).getText().toString().startsWith("Summer 2025"));
		// Clicking the row selects its issue in the store, shown by the title and by
		// selectedIssue.
		hit.performClick();
		assertTrue(AppHost.idleUntil(() -> "Summer 2025".equals(text(R.id.latesttitle)), 20000));
		assertEquals(102, NewBaseStoreViewController.selectedIssue.issueID);
	}

	@Test
	public void backAsksAreYouSure() throws Exception {
		openStore(new BillingServiceStandIn());
		store.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog's own orangeno and orangeyes buttons decide: No closes it and leaves the
		// store running, Yes finishes the store.
		ask.findViewById(R.id.orangeno).performClick();
		assertFalse(ask.isShowing());
		assertFalse(store.isFinishing());

		store.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.orangeyes).performClick();
		assertTrue(store.isFinishing());
	}

	// ---- helpers

	private void openStore(BillingServiceStandIn billing) throws Exception {
		menu = AppHost.startMainMenu(billing).get();
		tab = AppHost.openTab(menu, "Store", StoreView.class);
		store = tab.get();
		// the covers are fetched one by one; at the end the scroller and banner are drawn and, the
		// publication being searchable, the main menu shows its search button
		waitForScroller(store);
		View search = menu.findViewById(R.id.searchbutton);
		// A failing wait names which step stalled: "search shown" here, "store drawn" inside
		// waitForScroller.
		assertTrue("search shown", AppHost.idleUntil(search::isShown, 20000));
	}

	private String scrollerHtml() {
		WebView web = (WebView) store.findViewById(R.id.newmygallery);
		// Null when the scroller WebView has not been given data yet; otherwise the HTML last
		// loaded into it.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private void choose(int id) {
		StoreSteps.choose(store, id);
	}

	private void specialsTab() {
		ViewGroup tabs = (ViewGroup) store.findViewById(R.id.tabs);
		// The store's tab strip is filled in later; the second child is the specials tab, whose
		// issue is Autumn 2025.
		assertTrue(AppHost.idleUntil(() -> tabs.getChildCount() == 2, 20000));
		tabs.getChildAt(1).performClick();
		assertTrue(AppHost.idleUntil(() -> "Autumn 2025".equals(text(R.id.latesttitle)), 20000));
	}

	private String text(int id) {
		return StoreSteps.text(store, id);
	}

	private boolean shown(int right, int left) {
		return StoreSteps.shown(store, right, left);
	}

	private void click(int right, int left) {
		StoreSteps.click(store, right, left);
	}
}
