/*
 * Tests library jobs by sending the Store tab's own messages for issues 101 to 104 and checking
 * the files and states that result. openStore registers a receiver on the app context that keeps
 * every store broadcast in messages. count reads that list by message type and issue id, and
 * finished counts type 14. download selects an issue, notes how many finishes it already has, then
 * waits for one more finish and state 3. restart waits until the store is quiet, shuts the tab
 * down and starts MainMenu again as a new process would.
 */
package com.sellanix.gp;

import static com.velsanor.StoreSteps.holdBackgroundTasks;
import static com.velsanor.StoreSteps.idle;
import static com.velsanor.StoreSteps.ids;
import static com.velsanor.StoreSteps.issue;
import static com.velsanor.StoreSteps.release;
import static com.velsanor.StoreSteps.select;
import static com.velsanor.StoreSteps.waitForIssueList;
import static com.velsanor.StoreSteps.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.velsanor.Build13MessageHelper;
import com.velsanor.NewBaseStoreViewController;
import com.velsanor.StoreSteps;

import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;

/**
 * The library's jobs, each started from the Store tab's messages against the content-server
 * stand-in: 101 free, 102 paid, 103 free and republished, 104 free with every kind of page action.
 */
@RunWith(RobolectricTestRunner.class)
public class GPLibraryTest {

	private ActivityController<StoreView> tab;
	/**
	 * Filled by the receiver openStore registers; it keeps growing for the whole test, including
	 * across restart.
	 */
	private final List<Intent> messages = new ArrayList<Intent>();

	@Before
	public void clearStatics() {
		StoreSteps.clearStoreStatics();
	}

	@Test
	public void publicationListIsLoadedAndKeptInGPDataAcrossARestart() throws Exception {
		openStore();
		// The library file must be written and non-empty before the restart reads it back.
		assertTrue(new File(BaseGPApplication.getLibrary().getLibraryPath(), "GPData").length() > 0);
		restart(); // a new process reads the library back from GPData
		// The issue list after reloading lists the newest id first.
		assertEquals("[104, 103, 102, 101]", ids(BaseGPApplication.getLibrary().currentPub.getIssueList()));
		assertEquals("Spring 2025", issue(101).getName());
		assertEquals(3, issue(101).getDocumentList().size());
		assertEquals("motocourse_issue_2", issue(102).getProductID());
	}

	@Test
	public void downloadFetchesEveryFileOfTheDocumentsAndActionsWithProgressAndEndsInState3() throws Exception {
		openStore();
		GPEdition ed = download(104);
		List<Integer> steps = new ArrayList<Integer>();
		for (Intent i : messages) {
			// Each message type for 104 is kept once, in the order it first arrived.
			if (i.getIntExtra("msg_edition", -1) == 104 && !steps.contains(i.getIntExtra("msg_type", -1))) {
				steps.add(i.getIntExtra("msg_type", -1));
			}
		}
		assertEquals("[11, 12, 13, 14]", steps.toString()); // initialising, started, progress, finished
		File folder = new File(ed._getIssueFolder());
		// Documents 8 to 14, each in both orientations, must have a page image and a thumbnail: 7
		// × 2 × 2 = 28 files.
		for (int doc = 8; doc <= 14; doc++) {
			for (String o : new String[] {"P", "L"}) {
				assertTrue("page " + doc + o, new File(folder, "d" + doc + "-s1-" + o + ".jpg").length() > 0);
				assertTrue("thumbnail " + doc + o, new File(folder, "d" + doc + "-s1-" + o + "-Thumbnail.jpg").length() > 0);
			}
		}
		String[] actionFiles = {"d9-s1-P-layer1.jpg", "d9-s1-L-overlay1.png", "d11-s1-P-scroller1.jpg", "s1-hires.png",
				"s3-hires.png", "widget1/index.html", "d13-s1-P-reveal1-obscure.png", "d13-s1-L-reveal1-reveal.png",
				"d13-s1-P-path1.png", "14_buttonbar.png"};
		for (String name : actionFiles) {
			assertTrue(name, new File(folder, name).length() > 0);
		}
		assertTrue(new File(ed._getPicturesFolder(), "m1-hires.wav").length() > 0); // movie
		assertTrue(new File(ed._getPicturesFolder(), "a1-hires.wav").length() > 0); // audio
		stubs.ContentServer server = AppHost.server();
		// The server is told of the download in the background, so the test waits for the
		// notification.
		assertTrue(AppHost.idleUntil(() -> server.getNotifications().contains("1/104/downloaded"), 20000));
	}

	@Test
	public void pauseStopsTheDownloadAndDownloadStartsItAgain() throws Exception {
		openStore();
		select(101);
		List<Runnable> held = holdBackgroundTasks(); // the download task waits until released
		Build13MessageHelper.sendButtonDownloadClicked(101);
		idle(100);
		// While the download task is held, the issue is still in the state the download button
		// sets.
		assertEquals(1, issue(101).getDownloadState());
		Build13MessageHelper.sendButtonPauseClicked(101);
		idle(100);
		// Once released, the paused task still sends one finish message, but it leaves the issue
		// in state 5 and writes no page file.
		release(held);
		assertTrue(AppHost.idleUntil(() -> finished(101) == 1, 20000));
		assertEquals(5, issue(101).getDownloadState());
		assertFalse(new File(issue(101)._getIssueFolder(), "d1-s1-P.jpg").exists());

		download(101);
		// The second download runs to the end, so even a late file of the last document is
		// present.
		assertTrue(new File(issue(101)._getIssueFolder(), "d3-s2-P.jpg").length() > 0);
	}

	@Test
	public void deleteRemovesTheIssuesFilesAndState() throws Exception {
		openStore();
		String folder = download(101)._getIssueFolder();
		Build13MessageHelper.sendButtonDeleteClicked(101);
		idle(100);
		// Delete only goes ahead once the confirmation dialog is answered yes.
		yes(ShadowAlertDialog.getLatestAlertDialog());
		stubs.ContentServer server = AppHost.server();
		// The wait ends only when the server has the delete notice, the store has finished
		// reloading and 101 is back in the list.
		assertTrue(AppHost.idleUntil(() -> server.getNotifications().contains("1/101/deleted")
				&& !NewBaseStoreViewController.loadingFromServer && issue(101) != null, 20000));
		assertFalse(new File(folder, "d1-s1-P.jpg").exists());
		assertFalse(new File(folder, "d3-s2-L.jpg").exists());
		restart(); // the state saved in GPData is gone too
		assertEquals(0, issue(101).getDownloadState());
	}

	@Test
	public void changedVersionMarksTheIssueForUpdateAndTheUpdateFetchesTheChangedDocuments() throws Exception {
		openStore();
		// Issue 103 is reached through the second tab before it is downloaded.
		specials();
		File folder = new File(download(103)._getIssueFolder());
		assertEquals(1, issue(103).getVersionNumber());
		// Both pages are overwritten with 3 bytes. A refetched file is then longer than 3 bytes,
		// and one that was not fetched still reads "old".
		Files.write(new File(folder, "d6-s1-P.jpg").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "d7-s1-P.jpg").toPath(), "old".getBytes(StandardCharsets.UTF_8));

		Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
		// The refresh marks the issue as changed but leaves its download state at 3.
		assertTrue(AppHost.idleUntil(() -> issue(103).hasChanged && quiet(), 20000));
		assertEquals(3, issue(103).getDownloadState());

		specials();
		Build13MessageHelper.sendButtonViewClicked(103); // a changed issue offers its update
		idle(100);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New issue updates", shadowOf(ask).getTitle().toString());
		yes(ask);
		idle(100);
		if (ShadowAlertDialog.getLatestAlertDialog() != ask) { // on mobile data the store asks once more
			yes(ShadowAlertDialog.getLatestAlertDialog());
		}
		// Two finishes: the first download and the update.
		assertTrue(AppHost.idleUntil(() -> finished(103) == 2, 20000));
		assertEquals(3, issue(103).getDownloadState());
		assertEquals(2, issue(103).getVersionNumber());
		assertFalse(issue(103).hasChanged);
		assertTrue(new File(folder, "d6-s1-P.jpg").length() > 3); // changed document fetched again
		// Document 7 kept its overwritten content, so the update fetched only the changed
		// document.
		assertEquals("old", new String(Files.readAllBytes(new File(folder, "d7-s1-P.jpg").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void paidIssueIsRefusedByTheServer() throws Exception {
		openStore();
		select(102);
		Build13MessageHelper.sendButtonDownloadClicked(102);
		idle(500);
		assertEquals(0, issue(102).getDownloadState());
		// No message of type 11 was sent, so the server's refusal stops the download before it
		// starts.
		assertEquals(0, count(102, 11));
		assertFalse(new File(issue(102)._getIssueFolder(), "d4-s1-P.jpg").exists());
	}

	@Test
	public void issueForANewerReaderIsRefused() throws Exception {
		openStore();
		select(101);
		issue(101).supportedReaderVersion = BaseGPApplication.READER_VERSION + 1; // as a server would list it
		Build13MessageHelper.sendButtonDownloadClicked(101);
		idle(500);
		assertEquals(0, issue(101).getDownloadState());
		assertEquals(0, count(101, 11));
	}

	// ---- helpers

	private void openStore() throws Exception {
		tab = StoreSteps.openStore();
		BaseGPApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				messages.add(intent);
			}
		}, new IntentFilter(NewBaseStoreViewController.MSG_TYPE), Context.RECEIVER_NOT_EXPORTED);
		// Waits until issue 104 is in the list before any test selects an issue.
		waitForIssueList(104);
	}

	private void specials() {
		ViewGroup tabs = (ViewGroup) tab.get().findViewById(R.id.tabs);
		// The test waits for both tabs to exist before it clicks the second one.
		assertTrue(AppHost.idleUntil(() -> tabs.getChildCount() == 2, 20000));
		tabs.getChildAt(1).performClick(); // the specials tab selects 103
		select(103);
	}

	/** A new process: the old store stops once its work is done, and MainMenu starts again. */
	private void restart() throws Exception {
		// The result of the wait is ignored, so a restart goes ahead after 20 s even if the store
		// is still busy.
		AppHost.idleUntil(GPLibraryTest::quiet, 20000);
		tab.pause().stop().destroy();
		AppHost.startMainMenu();
	}

	private static boolean quiet() {
		return !NewBaseStoreViewController.loadingFromServer && !NewBaseStoreViewController.DrawWindowThreadExecuting;
	}

	/** Selects the issue as the scroller does, then downloads it with the store's download message. */
	private GPEdition download(int id) {
		select(id);
		// The finish count taken before the click stops an earlier download's finish message from
		// ending the wait.
		int before = finished(id);
		Build13MessageHelper.sendButtonDownloadClicked(id);
		assertTrue("downloaded", AppHost.idleUntil(() -> finished(id) > before && issue(id).getDownloadState() == 3, 20000));
		return issue(id);
	}

	private int finished(int id) {
		return count(id, 14);
	}

	private int count(int id, int type) {
		int n = 0;
		// Every kept broadcast is scanned; -1 as the default means one missing either extra never
		// matches.
		for (Intent i : messages) {
			if (i.getIntExtra("msg_type", -1) == type && i.getIntExtra("msg_edition", -1) == id) {
				n++;
			}
		}
		return n;
	}
}
