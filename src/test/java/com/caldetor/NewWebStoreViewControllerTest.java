package com.caldetor;

import static com.velsanor.StoreSteps.holdBackgroundTasks;
import static com.velsanor.StoreSteps.idle;
import static com.velsanor.StoreSteps.release;
import static com.velsanor.StoreSteps.startedReader;
import static com.velsanor.StoreSteps.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.billing.google.GoogleSubscriberPanel;
import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;
import com.velsanor.StoreSteps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.AppHost;

/**
 * The web store: NewWebStoreViewController started by intent on the stand-in's issues
 * 101 (free, with a store page in its store.zip), 102 (paid), 103 and 104 (free, no store page: the
 * bundled default.zip). Its store:// commands are sent as the page sends them, through the page's
 * WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWebStoreViewControllerTest {

	private NewWebStoreViewController web;

	/**
	 * Runs before every test because these values are static: a pager index left at 3 by an
	 * earlier test would open the store on another issue and break the navstate checks below.
	 */
	@Before
	public void clearStatics() {
		NewWebStoreViewController.savedPagerIndex = 0;
		StoreRequestHandler.webStoreReferences.clear();
		// a download an earlier test left finishing would count here
		download.Downloader.downloadcount = 0;
	}

	@Test
	public void opensOnTheIssuesAndShowsEachIssuesPage() throws Exception {
		open();
		// Issues 101 to 104 give one pager page each.
		assertEquals(4, web.pager.adapter.getCount());
		// the other issues' store.zip files come in the background; only 101's is on the stand-in
		File zip101 = new File(web.getIssueByIssueID(101)._getIssueFolder(), "page.zip");
		// page.zip only appears once the background fetch of 101's store.zip has finished, so the
		// wait comes before any page is checked.
		assertTrue(AppHost.idleUntil(zip101::isFile, 20000));
		// Each page is selected in turn, and the loop then waits until its WebView has loaded a
		// file under FILE_ROOT that exists; loadedPage stays null until then.
		for (int i = 0; i < 4; i++) {
			web.pager.setCurrentItem(i);
			final int pos = i;
			assertTrue("page " + i, AppHost.idleUntil(() -> loadedPage(pos) != null, 20000));
			// 101's own page from the stand-in's store.zip, else the bundled default page
			assertTrue(pageText(i).contains(web.getIssueAt(i).issueID == 101 ? "Spring 2025" : "store://"));
		}
	}

	@Test
	public void aPageShownBeforeItsStoreZipCameIsUnzippedAgainWhenShownNext() throws Exception {
		open();
		File zip = new File(web.getIssueByIssueID(101)._getIssueFolder(), "page.zip");
		assertTrue(AppHost.idleUntil(zip::isFile, 20000));
		File away = new File(zip.getPath() + ".away");
		// The rename hides 101's page.zip, so showing its page now falls back to the bundled
		// default page.
		assertTrue(zip.renameTo(away)); // as if it had not come yet
		int pos = web.pager.adapter.getIssuePositionFromID(101);
		web.pager.setCurrentItem(pos);
		assertTrue(AppHost.idleUntil(() -> pageText(pos).contains("store://"), 20000)); // the default page
		assertTrue(away.renameTo(zip));
		// Moving away and back makes the page be shown again, and that is when its page.zip,
		// restored by the rename above, must be unzipped once more.
		web.pager.setCurrentItem(0);
		web.pager.setCurrentItem(pos);
		assertTrue(AppHost.idleUntil(() -> pageText(pos).contains("Spring 2025"), 20000));
	}

	@Test
	public void initStoreReportsTheShownIssueAndTheNavigationCommandsTurnThePages() throws Exception {
		open();
		// the stand-in lists 104, 103, 102, 101
		JSONObject init = reply(send("initStore", "{\"callback\":\"init\",\"framename\":\"f\"}"));
		// Position 0 is the first listed issue, 104. Nothing comes before it, so the page may only
		// offer "next".
		assertEquals(104, init.getInt("issueID"));
		assertEquals("Actions Showcase", init.getString("name"));
		assertEquals(Constants.SHOW_NEXT_ONLY, init.getInt("navstate"));
		assertTrue(new File(init.getString("path")).isFile()); // the cover the store fetched

		send("nextPage", "{}");
		assertEquals(1, web.pager.getCurrentItem());
		// Position 1 of 0..3 has pages on both sides.
		assertEquals(Constants.SHOW_BOTH, reply(send("initStore", "{\"callback\":\"init\"}")).getInt("navstate"));
		send("jumpToEditionByID", "{\"issueID\":\"101\"}");
		// 101 is the last of the four listed issues, so its page is index 3, and the navstate then
		// offers only "previous".
		assertEquals(3, web.pager.getCurrentItem());
		JSONObject last = reply(send("initStore", "{\"callback\":\"init\"}"));
		assertEquals(101, last.getInt("issueID"));
		assertEquals(Constants.SHOW_PREV_ONLY, last.getInt("navstate"));
		send("previousPage", "{}");
		assertEquals(2, web.pager.getCurrentItem());
		// The name is sent in another case than the issue's own name and still matches position 0,
		// so the lookup ignores case.
		send("jumpToEditionByName", "{\"issueName\":\"actions SHOWCASE\"}");
		assertEquals(0, web.pager.getCurrentItem());
		send("jumpToEditionByPosition", "{\"issuePos\":2}");
		assertEquals(2, web.pager.getCurrentItem());
		// no such edition or position: the page stays
		send("jumpToEditionByID", "{\"issueID\":\"999\"}");
		// Position 4 is one past the last index for four pages and is ignored like the unknown ID
		// and name.
		send("jumpToEditionByPosition", "{\"issuePos\":4}");
		send("jumpToEditionByName", "{\"issueName\":\"Winter\"}");
		assertEquals(2, web.pager.getCurrentItem());
	}

	@Test
	public void downloadIssueReportsItsProgressToThePageUntilDownloaded() throws Exception {
		open();
		GPEdition ed = web.getIssueByIssueID(104);
		JSONObject first = reply(send("downloadIssue", "{\"callback\":\"showStatus\",\"issueID\":\"104\"}"));
		assertEquals(104, first.getInt("issueID"));
		// State 1 is what the reply gives right after the request.
		assertEquals(1, first.getInt("downloadstate"));
		WebView page = currentPage();
		// The test waits both for the state to leave 1 and for downloadcount to reach 0, so the
		// download's last message has been delivered before the page's URL is read.
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() != 1 && download.Downloader.downloadcount == 0, 30000));
		assertEquals(3, ed.getDownloadState());
		// the download's messages reach the page that asked, through its callback
		JSONObject done = reply(shadowOf(page).getLastLoadedUrl());
		assertEquals(3, done.getInt("downloadstate"));
		assertEquals(100, done.getInt("downloaded"));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("callFrameFunction('showStatus'"));
		assertEquals(3, reply(send("refreshIssueDownloadStatus", "{\"callback\":\"s\",\"issueID\":\"104\"}")).getInt("downloadstate"));
		stubs.ContentServer server = AppHost.server();
		// The server hears "downloaded" for publication 1, issue 104 only some time after the
		// local state is 3, so this needs its own wait.
		assertTrue(AppHost.idleUntil(() -> server.getNotifications().contains("1/104/downloaded"), 20000));
	}

	@Test
	public void pauseIssueStopsTheDownloadAsPaused() throws Exception {
		open();
		GPEdition ed = web.getIssueByIssueID(101);
		// Holding the background tasks keeps the download worker from running, so the pause is
		// applied before any data arrives.
		List<Runnable> held = holdBackgroundTasks();
		send("downloadIssue", "{\"callback\":\"showStatus\",\"issueID\":\"101\"}");
		// pauseIssue answers with an empty third argument, which reply turns into an empty
		// JSONObject.
		assertEquals("{}", reply(send("pauseIssue", "{\"callback\":\"paused\",\"issueID\":\"101\"}")).toString());
		assertEquals(5, ed.getDownloadState());
		WebView page = currentPage();
		// Once released, the held worker runs and ends; the extra idle(200) gives any late state
		// write time to land, and the state must still read 5 (paused).
		release(held);
		assertTrue(AppHost.idleUntil(() -> download.Downloader.downloadcount == 0, 20000));
		idle(200);
		assertEquals(5, ed.getDownloadState());
		assertEquals(5, reply(shadowOf(page).getLastLoadedUrl()).getInt("downloadstate"));
	}

	@Test
	public void viewADocumentFetchesItsPageAndViewIssueOpensTheReader() throws Exception {
		open();
		send("jumpToEditionByID", "{\"issueID\":\"101\"}");
		send("viewIssueByPageNumber", "{\"callback\":\"v\",\"issueID\":\"101\",\"pageNumber\":1}");
		// A dialog is shown while the single page is fetched, and it is dismissed once the
		// reader's Intent has been started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Downloading page..."
		Intent reader = startedReader(web);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A reader opened on one fetched page of an issue that is not downloaded is started with
		// locked set to true.
		assertTrue(reader.getBooleanExtra("locked", false));
		assertEquals(101, BaseGPApplication.getReaderManager().issue.issueID);

		GPEdition ed = web.getIssueByIssueID(101);
		send("downloadIssue", "{\"callback\":\"showStatus\",\"issueID\":\"101\"}");
		// With the whole issue downloaded, viewIssue opens the reader with jumpindex -1 instead of
		// at a page.
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() == 3 && download.Downloader.downloadcount == 0, 20000));
		send("viewIssue", "{\"callback\":\"v\",\"issueID\":\"101\"}");
		assertEquals(-1, startedReader(web).getIntExtra("jumpindex", 0));
	}

	@Test
	public void archiveIssueAsksThenDeletesTheIssue() throws Exception {
		open();
		GPEdition ed = web.getIssueByIssueID(101);
		send("downloadIssue", "{\"callback\":\"showStatus\",\"issueID\":\"101\"}");
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() == 3 && download.Downloader.downloadcount == 0, 20000));
		send("archiveIssue", "{\"callback\":\"archived\",\"issueID\":\"101\"}");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the issue being archived. Nothing is deleted until yes(ask) is
		// pressed.
		assertTrue(shadowOf(ask).getMessage().toString().contains("Spring 2025"));
		yes(ask);
		stubs.ContentServer server = AppHost.server();
		assertTrue(AppHost.idleUntil(() -> server.getNotifications().contains("1/101/deleted"), 20000));
		assertEquals(0, ed.getDownloadState());
		// d1.png is one of the issue's downloaded files. Once the issue is deleted it is gone and
		// the state is back to 0.
		assertFalse(new File(ed._getIssueFolder(), "d1.png").exists());
	}

	@Test
	public void buyAndSubscribeGoThroughThePurchaseModuleWhichStaysUnpaid() throws Exception {
		open();
		send("jumpToEditionByID", "{\"issueID\":\"102\"}");
		send("processBuyIssue", "{\"issueID\":\"102\"}");
		// The purchase flow ends without payment here, so the toast is shown and ownItem stays
		// false for 102.
		assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(web.ownItem(web.getIssueByIssueID(102)));
		send("processSubscribeClicked", "{\"issueID\":\"102\"}");
		assertTrue(ShadowDialog.getLatestDialog() instanceof GoogleSubscriberPanel);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void otherUrlsAreLeftToTheWebViewAndABadPayloadDoesNothing() throws Exception {
		open();
		WebView page = currentPage();
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/"));
		String before = shadowOf(page).getLastLoadedUrl();
		// A payload that is not JSON and an unknown command both end without a reply, so the last
		// loaded URL stays as it was and no download starts.
		send("downloadIssue", "not json");
		send("noSuchCommand", "{\"callback\":\"x\"}");
		assertEquals(before, shadowOf(page).getLastLoadedUrl());
		assertEquals(0, web.getIssueAt(0).getDownloadState());
	}

	// ---- helpers

	private void open() throws Exception {
		// The main menu is started first, and the store is then opened by intent as the app would
		// open it. The wait covers the adapter being built and page 0 having loaded its file.
		AppHost.startMainMenu();
		web = StoreSteps.startByIntent(NewWebStoreViewController.class);
		assertTrue("store shown", AppHost.idleUntil(() -> web.pager.adapter != null && web.pager.adapter.getCount() > 0
				&& loadedPage(0) != null, 20000));
	}

	/** The page file the WebView at this position loaded, once it exists. */
	private File loadedPage(int pos) {
		// The last URL the shadow WebView loaded tells which page file it shows. Any other scheme,
		// or no load yet, gives null.
		String url = shadowOf(web.pager.adapter.webviews.get(pos)).getLastLoadedUrl();
		if (url == null || !url.startsWith(Constants.FILE_ROOT)) {
			return null;
		}
		// Stripping the FILE_ROOT prefix leaves the file's path. A file that is not there yet also
		// gives null, so callers can poll.
		File f = new File(url.substring(Constants.FILE_ROOT.length()));
		return f.isFile() ? f : null;
	}

	private String pageText(int pos) {
		try {
			File page = loadedPage(pos);
			// Returns "" when there is no file or it cannot be read, so idleUntil predicates keep
			// polling instead of throwing.
			return page == null ? "" : new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Sends store://command/payload from the current page as its script does; returns the page's answer. */
	private String send(String command, String json) throws Exception {
		WebView page = currentPage();
		// a page's client is set once its page is unzipped and loaded
		assertTrue(AppHost.idleUntil(() -> shadowOf(page).getWebViewClient() != null, 20000));
		// The JSON is URL-encoded so its quotes and slashes stay inside the single path segment
		// after the command. The assertion requires that the client consumed the URL. The returned
		// URL is the page's answer only if the command replied; otherwise it is whatever the page
		// last loaded.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"store://" + command + "/" + URLEncoder.encode(json, "UTF-8")));
		return shadowOf(page).getLastLoadedUrl();
	}

	private WebView currentPage() {
		// The WebView of the page the pager currently shows, taken from the adapter's list by
		// index.
		return web.pager.adapter.webviews.get(web.pager.getCurrentItem());
	}

	/** The JSON the app hands the page's callback: javascript:callFrameFunction('cb','frame','json'). */
	private static JSONObject reply(String url) throws Exception {
		// The URL must be the CALL_FRAME_FUNCTION call with quoted arguments. For
		// ...('init','f','{"a":1}'), stripping the closing "')" and cutting after the second "','"
		// leaves {"a":1}. An empty third argument gives an empty object.
		assertTrue(url, url.startsWith(StoreRequestHandler.CALL_FRAME_FUNCTION + "('") && url.endsWith("')"));
		String args = url.substring(0, url.length() - 2);
		String json = args.substring(args.indexOf("','", args.indexOf("','") + 3) + 3);
		return json.isEmpty() ? new JSONObject() : new JSONObject(json);
	}
}
