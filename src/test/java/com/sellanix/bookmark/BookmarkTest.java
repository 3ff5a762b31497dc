/*
 * Tests the reader's bookmark menu and dialog on issue 101. The issue is chosen and downloaded in
 * the Store tab, and the reader is built from the Intent the store starts for viewing. The tests
 * check the rows of the bookmark list, the saved bookmark file, jumps from a bookmark or section,
 * deletion in edit mode and the scrapbook button. Statics of the store, the reader and the
 * bookmark classes are reset before and after each test, because they last for the whole JVM.
 * openDialog shows the menu if it is not up and presses "+". bookmark types a description, presses
 * the bookmark button and then advances the clock 100 ms for the delayed add.
 */
package com.sellanix.bookmark;

import static com.velsanor.StoreSteps.clock;
import static com.velsanor.StoreSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import Helpers.FileUtilities;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.velsanor.StoreSteps;

import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import stubs.AppHost;

/**
 * Bookmarks in the reader, each job in the reader on the free issue 101 of the content-server
 * stand-in (Cover in section Front; The new bikes and Calendar in Features), downloaded and viewed through
 * the Store tab's own messages 66 and 62.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	/**
	 * Kept so the issue can be chosen again and the closed reader's result handed back to it.
	 */
	private StoreView store;
	private BasePageViewController reader;
	/**
	 * Set to the reader's bookmark menu each time viewIssue builds a reader, so it always belongs
	 * to the current reader.
	 */
	private BaseBookmarkViewController menu;
	/**
	 * Kept so closeReader can pass the same request Intent back to the store with the reader's
	 * result.
	 */
	private Intent readerIntent;

	/** The store's, the reader's and the bookmark views' statics outlive a test (one JVM). */
	@Before
	@After
	public void clearStatics() {
		StoreSteps.clearStoreStatics();
		BaseBookmarkViewController.showing = false;
		BaseBookmarkDlg.dlgcontext = null;
		BaseBookmarkDlg.addingIssue = false;
		BookmarkAdapter.mode = BookmarkAdapter.MODE_NORMAL;
	}

	@Test
	public void plusAddsABookmarkWithADescriptionToTheList() throws Exception {
		openReader();
		reader.jumpToPage(2, 1);
		BaseBookmarkDlg dlg = openDialog();
		assertEquals("The new bikes", ((TextView) dlg.findViewById(R.id.titletext)).getText().toString());
		// The dialog writes the page number in brackets, while the list row at the end of this
		// test shows it without them.
		assertEquals("Page (2)", ((TextView) dlg.findViewById(R.id.pagenumber)).getText().toString());
		WebView thumbnail = (WebView) dlg.findViewById(R.id.image);
		// The thumbnail is loaded as HTML data, so the test looks for the thumbnail file name
		// inside that markup.
		assertTrue(shadowOf(thumbnail).getLastLoadDataWithBaseURL().data.contains("d2-s1-P-Thumbnail.jpg"));
		// A height of 0 would mean the size was never taken from the page image.
		assertTrue(thumbnail.getLayoutParams().height > 0); // sized from the page image
		bookmark(dlg, "engines");
		assertFalse(dlg.isShowing());
		assertEquals(1, list().getAdapter().getCount());
		View row = row(0);
		assertEquals("The new bikes", text(row, R.id.titletext));
		assertEquals("Page 2", text(row, R.id.pagenumber));
		assertEquals("engines", text(row, R.id.descriptiontext));
	}

	@Test
	public void aSecondBookmarkOfTheSamePageReplacesTheFirstAndGoesLast() throws Exception {
		openReader();
		bookmark(openDialog(), "old");
		reader.jumpToPage(2, 1);
		bookmark(openDialog(), "bikes");
		reader.jumpToPage(1, 1);
		bookmark(openDialog(), "new");
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("bikes", text(row(0), R.id.descriptiontext));
		assertEquals("new", text(row(1), R.id.descriptiontext));
	}

	@Test
	public void theListShowsTheBookmarkAfterTheIssueIsClosedAndOpenedAgain() throws Exception {
		openReader();
		reader.jumpToPage(3, 1);
		bookmark(openDialog(), "calendar");
		// Clearing the in-memory list leaves the saved file as the only way the bookmark can come
		// back.
		BasePageViewController.bookmarks.clear(); // only the saved file may carry it over
		closeReader();
		// The issue is already downloaded, so it is chosen again and viewed without a second
		// download.
		StoreSteps.choose(store, 101);
		viewIssue();
		showMenu();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Calendar", text(row(0), R.id.titletext));
		assertEquals("calendar", text(row(0), R.id.descriptiontext));
	}

	@Test
	public void viewJumpsToTheBookmarkedPageAndSegment() throws Exception {
		openReader();
		reader.jumpToPage(3, 1);
		// Pager item 2 is page 3, and its child is a pager of that page's segments.
		DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(2);
		// Item 1 of the inner pager is segment 2, since the reader manager counts segments from 1.
		segments.setCurrentItem(1); // a swipe on to the page's second segment
		idle(200);
		assertEquals(2, reader.readerManager.currentSegment);
		// An empty description is accepted; the page and segment are what the view button needs.
		bookmark(openDialog(), "");
		// The reader moves away first, so reaching page 3 proves the view button did the jump.
		reader.jumpToPage(1, 1);
		row(0).findViewById(R.id.viewButton).performClick();
		assertEquals(3, reader.readerManager.currentPage);
		assertEquals("3", reader.readerManager.currentDoc.l_document.docID);
		assertEquals(2, BasePageViewController.view.getCurrentItem());
		// The inner pager is back on item 1, the second segment, as well as the outer pager on
		// page 3.
		assertEquals(1, ((DirectionalViewPager) BasePageViewController.view.getViewAtPosition(2)).getCurrentItem());
		assertFalse(BaseBookmarkViewController.showing);
	}

	@Test
	public void editSelectAndDeleteRemoveTheSelectedBookmarks() throws Exception {
		openReader();
		bookmark(openDialog(), "first");
		reader.jumpToPage(2, 1);
		bookmark(openDialog(), "second"); // the menu stays up
		// Edit mode swaps each row's view button for a select button.
		menu.editbtn.performClick();
		View select = row(0).findViewById(R.id.selectButton);
		assertEquals(View.VISIBLE, select.getVisibility());
		select.performClick();
		// The delete button's label shows how many rows are selected.
		assertEquals("Delete (1)", menu.deletebtn.getText().toString());
		menu.deletebtn.performClick();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("second", text(row(0), R.id.descriptiontext));
		// The saved list is read straight from the file named after the issue name, the issue id
		// and "bookmarklist". This confirms that the delete was written out and not only shown.
		@SuppressWarnings("unchecked")
		ArrayList<BookmarkItem> saved = (ArrayList<BookmarkItem>) FileUtilities.loadAndDeserialiseObject(
				"Spring 2025" + 101 + "bookmarklist");
		assertEquals(1, saved.size());
		assertEquals("2", saved.get(0).documentID);
	}

	@Test
	public void selectAllCountsEveryBookmarkAndDeselectAllAndCancelLeaveThemAll() throws Exception {
		openReader();
		bookmark(openDialog(), "first");
		reader.jumpToPage(3, 1);
		bookmark(openDialog(), "second");
		menu.editbtn.performClick();
		// Select all picks both bookmarks, and deselect all hides the delete button again. Cancel
		// then leaves edit mode without deleting, so both rows remain and the view buttons return.
		menu.selectallbtn.performClick();
		assertEquals("Delete (2)", menu.deletebtn.getText().toString());
		assertEquals(View.VISIBLE, menu.deselectallbtn.getVisibility());
		menu.deselectallbtn.performClick();
		assertEquals(View.INVISIBLE, menu.deletebtn.getVisibility());
		menu.cancelbtn.performClick();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.viewButton).getVisibility());
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void sectionsListTheIssuesSectionsAndAPageJumpsThere() throws Exception {
		openReader();
		showMenu();
		menu.sections.performClick();
		// The sections button puts the section adapter on the same ListView the bookmarks use.
		assertEquals(menu.sectionlist_adapter, list().getAdapter());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Front", text(row(0), R.id.sectiontext));
		assertEquals("Features", text(row(1), R.id.sectiontext));
		// Clicking Features replaces the list with that section's pages and sets the title to the
		// section name.
		list().performItemClick(row(1), 1, 1);
		assertEquals("Features", menu.maintitle.getText().toString());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("The new bikes", text(row(0), R.id.titletext));
		assertEquals("Calendar", text(row(1), R.id.titletext));
		// Row 1 of Features is Calendar, document 3, shown at pager item 2.
		list().performItemClick(row(1), 1, 1);
		assertEquals("3", reader.readerManager.currentDoc.l_document.docID);
		assertEquals(2, BasePageViewController.view.getCurrentItem());
		idle(400); // the menu slides away with the jump
		assertEquals(View.GONE, BaseBookmarkViewController.mainmenu.getVisibility());
	}

	@Test
	public void theDialogsScrapbookButtonSavesThePageToTheScrapbook() throws Exception {
		openReader();
		reader.jumpToPage(3, 1);
		BaseBookmarkDlg dlg = openDialog();
		// The scrapbook button closes the dialog; the save then runs in the background until its
		// completion toast appears.
		dlg.findViewById(R.id.recipebtn).performClick();
		assertFalse(dlg.isShowing());
		assertTrue(AppHost.idleUntil(() -> BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE.equals(ShadowToast.getTextOfLatestToast()), 20000));
		GPEdition scrap = (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(ScrapbookData.scrapIssueFilePath));
		// The scrapbook edition gains the page as its last document, and the page image is copied
		// into the scrapbook folder.
		assertEquals("3", scrap.documentList.get(scrap.documentList.size() - 1).docID);
		assertTrue(new File(ScrapbookData.scrapBookFolderPath, "d3-s1-P.jpg").length() > 0);
	}

	// ---- helpers

	/**
	 * MainMenu, Store tab, issue 101 chosen in the scroller, downloaded with the store's message 66 and
	 * viewed with its message 62; the reader built from the Intent the store started.
	 */
	private void openReader() throws Exception {
		// openStore gives an ActivityController, and get() takes the store activity from it.
		store = StoreSteps.openStore().get();
		StoreSteps.waitForScroller(store);
		StoreSteps.choose(store, 101);
		StoreSteps.download(101);
		viewIssue();
	}

	private void viewIssue() {
		readerIntent = StoreSteps.view(store, 101);
		// Each call builds a fresh reader, so menu and readerIntent are replaced with it.
		reader = StoreSteps.buildReader(readerIntent).get();
		menu = reader.bookmarkmenu;
		idle(200);
	}

	/** Home closes the reader; the host hands its result back to the store. */
	private void closeReader() {
		reader.homeButtonHolder.findViewById(R.id.button).performClick();
		// The store gets the reader's result only once it is passed in here by hand with
		// receiveResult.
		assertTrue(reader.isFinishing());
		shadowOf(store).receiveResult(readerIntent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		idle(200);
	}

	/** The menu bar's bookmark button slides the bookmark menu up. */
	private void showMenu() {
		// The menu must be down first; openDialog checks showing so it never repeats this
		// assertion.
		assertFalse(BaseBookmarkViewController.showing);
		reader.bookmarkButtonHolder.findViewById(R.id.button).performClick();
		assertTrue(BaseBookmarkViewController.showing);
	}

	/** The bookmark button slides the menu up; its "+" opens the dialog on the current page. */
	private BaseBookmarkDlg openDialog() {
		// For the second and later bookmarks in a test the menu is already up, so the bookmark
		// button is not pressed again.
		if (!BaseBookmarkViewController.showing) {
			showMenu();
		}
		// the menu stays up while the dialog shows and after it closes
		menu.plusbtn.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof BaseBookmarkDlg && dlg.isShowing());
		return (BaseBookmarkDlg) dlg;
	}

	private void bookmark(BaseBookmarkDlg dlg, String description) {
		((EditText) dlg.findViewById(R.id.descriptionedit)).setText(description);
		dlg.findViewById(R.id.bmarkbtn).performClick();
		clock(100); // the dialog adds it 100 ms after closing
	}

	private ListView list() {
		return menu.bookmarklist;
	}

	private View row(int position) {
		// Rows are taken from the adapter with no view to reuse, so the current data is read even
		// when the ListView has not laid out.
		ListAdapter adapter = list().getAdapter();
		return adapter.getView(position, null, list());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
