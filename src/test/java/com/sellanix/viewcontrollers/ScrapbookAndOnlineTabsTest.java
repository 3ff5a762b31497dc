/*
 * Tests the Scrapbook and Online tabs of the main menu. startWithDownloadedIssue starts the app
 * and downloads issue 101, which sets the menu field that scrapbookWithPages needs, so it runs
 * first. Pages are saved with ScrapbookData.savePageToScrapBook, as the reader's button does. The
 * tab's listed pages are then read from the static frontCoverList.
 */
package com.sellanix.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.velsanor.StoreSteps;

import cyvaren.iconpublishing.motocourse.MainMenu;
import cyvaren.iconpublishing.motocourse.StoreView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;

/**
 * The Scrapbook tab (the pages saved from the reader: listed, opened at their page, deleted after a
 * Yes) and the Online tab (the publisher's site from the settings).
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapbookAndOnlineTabsTest {

	/**
	 * Set when the app starts; opening any tab goes through it.
	 */
	private MainMenu menu;

	/** The scrapbook's load flag is static: a new process starts without the last test's. */
	@Before
	public void newProcess() {
		BaseScrapBookViewController.StoreThreadExecuting = false;
	}

	/** Starts the app, opens the Store tab and downloads the free issue 101 through the app's downloader. */
	private GPEdition startWithDownloadedIssue() throws Exception {
		menu = AppHost.startMainMenu().get();
		AppHost.openTab(menu, "Store", StoreView.class);
		GPEdition ed = StoreSteps.listedIssue(101);
		StoreSteps.downloadNow(ed);
		return ed;
	}

	/** Saves pages as the reader's scrapbook button does. */
	private static void save(GPEdition ed, int... pages) {
		for (int page : pages) {
			// Each page is a 0-based index into documentList, and the save must report success.
			assertTrue(ScrapbookData.savePageToScrapBook(ed, ed.documentList.get(page).docID, ScrapbookData.DEFAULT_CATEGORY));
		}
	}

	/** Saves pages, then opens the Scrapbook tab. */
	private BaseScrapBookViewController scrapbookWithPages(GPEdition ed, int... pages) {
		save(ed, pages);
		BaseScrapBookViewController scrapbook = AppHost.openTab(menu, "Scrapbook", BaseScrapBookViewController.class).get();
		// The wait ends once the tab's load flag drops; a timeout is not asserted here.
		AppHost.idleUntil(() -> !BaseScrapBookViewController.StoreThreadExecuting, 10000);
		return scrapbook;
	}

	private static List<String> listedDocIDs() {
		List<String> ids = new ArrayList<String>();
		// In list order, the document id of each scrap.
		for (com.sellanix.ScrapSimpleIssue s : BaseScrapBookViewController.frontCoverList) ids.add(s.currentDoc.docID);
		return ids;
	}

	@Test
	public void scrapbookListsTheSavedPagesOnce() throws Exception {
		GPEdition ed = startWithDownloadedIssue();
		GPEdition other = StoreSteps.listedIssue(103);
		StoreSteps.downloadNow(other);
		save(other, 1);
		List<GPDocument> docs = ed.documentList;
		// the first page saved again replaces its earlier copy; the other issue's page 2 stays
		BaseScrapBookViewController scrapbook = scrapbookWithPages(ed, 0, 1, 0);
		// The saves are other[1], ed[0], ed[1], ed[0], and the list is other[1], ed[1], ed[0]: the
		// page saved again drops its earlier place and is listed last.
		assertEquals(List.of(other.documentList.get(1).docID, docs.get(1).docID, docs.get(0).docID), listedDocIDs());
		// The scroller's first child holds one cell per listed page, three here.
		assertEquals(3, ((ViewGroup) BaseScrapBookViewController.scroller.getChildAt(0)).getChildCount());
		assertEquals(View.GONE, scrapbook.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void viewOpensTheReaderAtThatPage() throws Exception {
		GPEdition ed = startWithDownloadedIssue();
		BaseScrapBookViewController scrapbook = scrapbookWithPages(ed, 0, 2);
		// Cell 1 is the second page saved, documentList index 2. Its Intent carries caller "scrap"
		// and jumpindex 2, and the reader opens that document.
		BaseScrapBookViewController.frontCoverList.get(1).view.viewButton.performClick();
		Intent[] started = new Intent[1];
		assertTrue(AppHost.idleUntil(() -> (started[0] = shadowOf(scrapbook).getNextStartedActivity()) != null, 10000));
		assertEquals(BasePageViewController.class.getName(), started[0].getComponent().getClassName());
		assertEquals("scrap", started[0].getStringExtra("caller"));
		assertEquals(2, started[0].getIntExtra("jumpindex", -1));
		// the host starts the reader with that Intent
		StoreSteps.buildReader(started[0]);
		StoreSteps.idle(500);
		assertEquals(ed.documentList.get(2).docID, BaseGPApplication.getReaderManager().currentDoc.l_document.docID);
	}

	@Test
	public void deleteRemovesAPageAfterYesOnly() throws Exception {
		GPEdition ed = startWithDownloadedIssue();
		scrapbookWithPages(ed, 0, 1);
		String kept = ed.documentList.get(1).docID;

		BaseScrapBookViewController.frontCoverList.get(0).view.deleteButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is No, so both scraps stay.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StoreSteps.idle(500);
		assertEquals(2, BaseScrapBookViewController.frontCoverList.size());

		BaseScrapBookViewController.frontCoverList.get(0).view.deleteButton.performClick();
		// Each delete press builds a new dialog.
		assertFalse(dialog == ShadowAlertDialog.getLatestAlertDialog());
		StoreSteps.yes(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppHost.idleUntil(() -> BaseScrapBookViewController.frontCoverList.size() == 1, 10000));
		// Cell 0 was documentList index 0, so only index 1 remains.
		assertEquals(List.of(kept), listedDocIDs());
	}

	@Test
	public void onlineLoadsTheSiteFromTheSettings() throws Exception {
		menu = AppHost.startMainMenu().get();
		BaseInternetView online = AppHost.openTab(menu, "Internet", BaseInternetView.class).get();
		WebView web = (WebView) online.findViewById(R.id.webview);
		// The site comes from the defaultsite string resource, and the tab loads it as its web
		// view's URL.
		String site = menu.getString(R.string.defaultsite);
		assertTrue(site.startsWith("http"));
		assertEquals(site, shadowOf(web).getLastLoadedUrl());
	}
}
