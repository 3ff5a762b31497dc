/*
 * Tests GPEdition, GPDocument and GPProduct directly against the content server, without going
 * through the store's screens. issue starts the app, loads the publication's issues and looks one
 * up by id. issueWithAMissingDocument points the second document of issue 101 at an id the server
 * lacks, so any download that touches it fails. The tests cover a single segment download, a whole
 * issue download that ends cancelled, and the basket counts for issue 104's products.
 */
package com.sellanix.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellanix.BaseGPApplication;
import com.velsanor.StoreSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import download.Downloader;
import stubs.AppHost;

/** The download and basket rules GPEdition, GPDocument and GPProduct rest on, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GPEditionTest {

	/** Starts the app and fetches the publication's issues as the store does; returns the issue with that id. */
	private static GPEdition issue(int issueID) throws Exception {
		// The library and the publication id come from the running app, so MainMenu is started
		// before the issue is looked up.
		AppHost.startMainMenu();
		GPLibrary library = BaseGPApplication.getLibrary();
		library.loadPubs(BaseGPApplication.pubID);
		GPEdition ed = StoreSteps.issue(issueID);
		assertNotNull("no issue " + issueID, ed);
		return ed;
	}

	/** Issue 101 with its second document pointed at one the server does not have. */
	private static GPEdition issueWithAMissingDocument() throws Exception {
		GPEdition ed = issue(101);
		// Refreshing the metadata must succeed first so documentList holds the documents before
		// one is changed.
		assertEquals(GPEdition.RefreshMetaDataResultSuccess, ed.refreshIssueMetaData());
		ed.documentList.get(1).docID = "999";
		return ed;
	}

	@Test
	public void aFailedSegmentDownloadReturnsFalseAndCountsAFailure() throws Exception {
		GPEdition ed = issueWithAMissingDocument();
		GPDocument missing = ed.documentList.get(1);
		// One progress object is shared by both downloads below, so its counts add up across them.
		GPDownloadProgress progress = new GPDownloadProgress(null);
		// The failed download returns false, counts one failure and leaves no file for that
		// segment.
		assertFalse(missing.downloadSegmentPath(1, false, false, progress));
		assertEquals(1, progress.getFailedCount());
		assertFalse(new File(ed._getIssueFolder(), missing.getSegmentFilePath(1, false, false)).exists());

		GPDocument present = ed.documentList.get(0);
		// The good document is then added: failures stay at 1 and downloads become 1.
		assertTrue(present.downloadSegmentPath(1, false, false, progress));
		assertEquals(1, progress.getFailedCount());
		assertEquals(1, progress.getDownloadedCount());
	}

	@Test
	public void anIssueDownloadWithAMissingFileIsRetriedThenCancelled() throws Exception {
		GPEdition ed = issueWithAMissingDocument();
		// The download runs in the background, so the test waits up to 30 s for its state to leave
		// in-progress.
		new Downloader().startIssueDownload(ed, false);
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() != GPEdition.DOWNLOAD_STATE_IN_PROGRESS, 30000));
		// The missing document makes the whole issue end cancelled, with downloadFailed set.
		assertEquals(GPEdition.DOWNLOAD_STATE_CANCELLED, ed.getDownloadState());
		assertTrue(ed.downloadFailed);
	}

	@Test
	public void theBasketTheIssueSavesIsReadBackWhenAProductIsAdded() throws Exception {
		GPEdition ed = issue(104);
		// Products and then the saved basket are fetched before any count is read.
		ed.fetchECommerceProducts(BaseGPApplication.getURLFormatter());
		ed.fetchECommerceBasket(BaseGPApplication.getURLFormatter());
		assertEquals(2, ed.productList.size());
		GPProduct cap = ed.productList.get(0);
		GPProduct dvd = ed.productList.get(1);
		assertEquals(0, GPProduct.getProductCountFromBasket(cap, ed));

		// Adding 2 of the first product leaves the second product's count at 0.
		GPProduct.addProductToBasket(cap, ed, 2);
		assertEquals(2, GPProduct.getProductCountFromBasket(cap, ed));
		assertEquals(0, GPProduct.getProductCountFromBasket(dvd, ed));
		// Setting it again replaces the amount.
		GPProduct.addProductToBasket(cap, ed, 3);
		assertEquals(3, GPProduct.getProductCountFromBasket(cap, ed));
	}
}
