package com.sellanix.newstorelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import cyvaren.iconpublishing.motocourse.MainMenu;

import download.Downloader;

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

	private static GPEdition edition(int id) {
		for (GPEdition ed : BaseGPApplication.getLibrary().getPubList().get(0).getIssueList()) {
			if (ed != null && ed.issueID == id) return ed;
		}
		return null;
	}

	/** Starts the app, opens the Library tab and downloads the free issue 101 through the app's downloader. */
	private GPEdition startWithDownloadedIssue() throws Exception {
		menu = AppHost.startMainMenu().get();
		library = AppHost.openTab(menu, "Library", BaseLibraryView.class).get();
		GPEdition ed = edition(101);
		new Downloader().startIssueDownload(ed, false);
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() == 3, 20000));
		// the user turns to the tab, which refreshes it
		menu.getTabHost().setCurrentTabByTag("Library");
		assertTrue(AppHost.idleUntil(() -> BaseStoreViewController.frontCoverList.size() == 1
				&& BaseStoreViewController.frontCoverList.get(0).view != null, 10000));
		return ed;
	}

	@Test
	public void listsTheDownloadedIssuesOnly() throws Exception {
		menu = AppHost.startMainMenu().get();
		library = AppHost.openTab(menu, "Library", BaseLibraryView.class).get();
		AppHost.idleUntil(() -> !BaseStoreViewController.DrawWindowThreadExecuting, 10000);
		assertEquals(0, BaseStoreViewController.frontCoverList.size());
		assertEquals(View.VISIBLE, library.findViewById(R.id.empty).getVisibility());

		GPEdition ed = edition(101);
		new Downloader().startIssueDownload(ed, false);
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() == 3, 20000));
		menu.getTabHost().setCurrentTabByTag("Library");
		assertTrue(AppHost.idleUntil(() -> BaseStoreViewController.frontCoverList.size() == 1, 10000));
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
		assertSame(ed, BaseGPApplication.getReaderManager().issue);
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
		AppHost.idleUntil(() -> false, 500);
		assertEquals(3, ed.getDownloadState());
		assertEquals(1, BaseStoreViewController.frontCoverList.size());

		BaseStoreViewController.frontCoverList.get(0).view.deleteButton.performClick();
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.idleUntil(() -> BaseStoreViewController.frontCoverList.isEmpty(), 10000));
		assertEquals(0, ed.getDownloadState());
		assertFalse(folder.exists() && folder.list().length > 0);
	}
}
