package com.sellanix.newstorelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.velsanor.StoreSteps;

import cyvaren.iconpublishing.motocourse.MainMenu;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.AppHost;

/**
 * The My Library tab: it lists the downloaded issues only, and its cells' View and Delete buttons
 * open an issue in the reader and remove it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

	private MainMenu menu;
	private BaseLibraryView library;

	/** The grid's lists are static: a new process starts without the last test's. */
	@Before
	public void newProcess() {
		BaseStoreViewController.frontCoverList.clear();
		BaseStoreViewController.DrawWindowThreadExecuting = false;
	}

	/** Starts the app and opens the Library tab; gives the free issue 101 once the tab's load from the server lists it. */
	private GPEdition openLibrary() throws Exception {
		menu = AppHost.startMainMenu().get();
		library = AppHost.openTab(menu, "Library", BaseLibraryView.class).get();
		return StoreSteps.listedIssue(101);
	}

	/** Downloads the issue through the app's downloader, against the server stand-in, while the tab shows. */
	private static void download(GPEdition ed) {
		StoreSteps.downloadNow(ed);
		assertTrue(AppHost.idleUntil(() -> BaseStoreViewController.frontCoverList.size() == 1
				&& BaseStoreViewController.frontCoverList.get(0).view != null, 10000));
	}

	private GPEdition startWithDownloadedIssue() throws Exception {
		GPEdition ed = openLibrary();
		download(ed);
		return ed;
	}

	@Test
	public void listsTheDownloadedIssuesOnly() throws Exception {
		GPEdition ed = openLibrary();
		AppHost.idleUntil(() -> !BaseStoreViewController.DrawWindowThreadExecuting, 10000);
		assertEquals(0, BaseStoreViewController.frontCoverList.size());
		assertEquals(View.VISIBLE, library.findViewById(R.id.empty).getVisibility());

		download(ed);
		assertSame(ed, BaseStoreViewController.frontCoverList.get(0).ed);
		assertTrue(BaseStoreViewController.frontCoverList.get(0).view instanceof BaseLibraryGalleryImage);
		assertEquals(View.GONE, library.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void viewOpensTheIssueInTheReader() throws Exception {
		GPEdition ed = startWithDownloadedIssue();
		BaseStoreViewController.frontCoverList.get(0).view.viewButton.performClick();
		Intent[] started = new Intent[1];
		assertTrue(AppHost.idleUntil(() -> (started[0] = shadowOf(library).getNextStartedActivity()) != null, 10000));
		assertEquals(BasePageViewController.class.getName(), started[0].getComponent().getClassName());
		// the host starts the reader with that Intent: it shows the issue's first page
		StoreSteps.buildReader(started[0]);
		StoreSteps.idle(500);
		assertSame(ed, BaseGPApplication.getReaderManager().issue);
		assertEquals(ed.documentList.get(0).docID, BaseGPApplication.getReaderManager().currentDoc.l_document.docID);
	}

	@Test
	public void deleteAsksThenRemovesTheIssue() throws Exception {
		GPEdition ed = startWithDownloadedIssue();
		File folder = new File(ed._getIssueFolder());
		assertTrue(folder.exists());

		// "No" keeps it
		BaseStoreViewController.frontCoverList.get(0).view.deleteButton.performClick();
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StoreSteps.idle(500);
		assertEquals(3, ed.getDownloadState());
		assertEquals(1, BaseStoreViewController.frontCoverList.size());

		BaseStoreViewController.frontCoverList.get(0).view.deleteButton.performClick();
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 5000);
		StoreSteps.yes(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppHost.idleUntil(() -> BaseStoreViewController.frontCoverList.isEmpty(), 10000));
		assertEquals(0, ed.getDownloadState());
		assertFalse(folder.exists() && folder.list().length > 0);
		assertEquals(View.VISIBLE, library.findViewById(R.id.empty).getVisibility());
	}
}
