/*
 * Checks the publication-list parsing that GPLibrary.loadPubs runs on the test content server's
 * data, and the URL formatter's download permission answer. The main menu is started before each
 * load so the application's statics (library, formatter, server URL) are set. One test follows a
 * good list into issues, documents, sections and each kind of tablet action. One checks
 * canDownloadIssue with no server set. One shows that a wrong stored password leaves the user
 * logged off with an empty publication list.
 */
package com.sellanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.jumpAction;
import com.sellanix.actions.productAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.gp.GPUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;

/**
 * The formatter's calls and the publication-list parsers, through GPLibrary.loadPubs on the
 * content-server stand-in's data (stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveURLFormatterTest {

	@Test
	public void loadPubsParsesThePublicationListIntoIssuesDocumentsSectionsAndActions() throws Exception {
		AppHost.startMainMenu();
		GPLibrary library = BaseGPApplication.getLibrary();
		// loadPubs fills currentPub and downloads the publication's attachments into
		// AttachmentsFolderPath.
		library.loadPubs(BaseGPApplication.pubID);

		GPPublication pub = library.currentPub;
		assertEquals("Motocourse", pub.name);
		assertTrue(pub.searcheable);
		assertEquals(3, pub.attachmentsList.size());
		for (String name : new String[] {"banner1_P.png", "banner1_L.png", "bannersettings.json"}) {
			// A length above zero shows each attachment was written with content, not just
			// created.
			assertTrue(name, new File(BaseGPApplication.AttachmentsFolderPath, name).length() > 0);
		}
		List<String> issues = new ArrayList<String>();
		for (GPEdition ed : pub.getIssueList()) {
			issues.add(ed.issueID + " " + ed.getName() + " " + ed.getProductID());
		}
		// Issues are listed newest ID first, and free issues carry the product ID FREE while the
		// paid one carries its store product.
		assertEquals("[104 Actions Showcase FREE, 103 Autumn 2025 FREE, 102 Summer 2025 motocourse_issue_2, "
				+ "101 Spring 2025 FREE]", issues.toString());

		GPEdition spring = issue(pub, 101);
		assertTrue(spring.metadata.contains("Season preview"));
		List<String> docs = new ArrayList<String>();
		for (GPDocument doc : spring.getDocumentList()) {
			docs.add(doc.docName + "/" + doc.sectionName + "/" + doc.numSegments);
		}
		// Each entry is docName/sectionName/numSegments, so the last document has two segments.
		assertEquals("[Cover/Front/1, The new bikes/Features/1, Calendar/Features/2]", docs.toString());
		// The section colour is parsed into a packed Android colour int that Color.rgb can match.
		assertEquals(Color.rgb(200, 40, 40), (int) spring.getDocumentList().get(0).sectionColour);

		GPEdition showcase = issue(pub, 104);
		List<String> actions = new ArrayList<String>();
		for (GPDocument doc : showcase.getDocumentList()) {
			for (GPTabletAction ta : doc.tabletActionList) {
				actions.add(ta.getClass().getSimpleName());
			}
		}
		// Actions are flattened over all documents in document order, so both the order and the
		// count of action classes are fixed here.
		assertEquals("[jumpAction, urlAction, socialMediaAction, urlAction, urlAction, urlAction, stackAction, stackAction, "
				+ "overlayAction, overlayAction, videoAction, audioAction, slideshowAction, contentScrollerAction, jumpAction, "
				+ "widgetAction, productAction, slideshowAction, revealAction, animationAction, animationAction]", actions.toString());
		// The document at index 6 is parsed as the button-bar document type.
		assertEquals(GPDocument.INDESIGN_BUTTON_BAR, showcase.getDocumentList().get(6).docType);
		List<GPTabletAction> contents = showcase.getDocumentList().get(0).tabletActionList;
		assertEquals(11, ((jumpAction) contents.get(0)).jumpToDocID);
		assertEquals("https://www.example.com/", ((urlAction) contents.get(1)).url);
		GPTabletActionPlacement placed = contents.get(0).tabletActionPlacementList.get(0);
		// Frame values and orientation are compared as one string, so a failure shows all four
		// numbers at once. isLandscape false marks the portrait placement.
		assertEquals("10,40,100,20 " + false, placed.frame.left + "," + placed.frame.top + "," + placed.frame.width + ","
				+ placed.frame.height + " " + placed.isLandscape);
		stackAction close = (stackAction) showcase.getDocumentList().get(1).tabletActionList.get(1);
		// The layer name on a stack action's placement names the layer it acts on.
		assertEquals("layer1", close.tabletActionPlacementList.get(0).layername);
		assertEquals(3, ((slideshowAction) showcase.getDocumentList().get(3).tabletActionList.get(0)).pictureList.size());
		assertEquals(7, ((productAction) showcase.getDocumentList().get(4).tabletActionList.get(1)).productID);
	}

	@Test
	public void canDownloadIssueAnswersAListedFreeIssueWithoutWaitingForTheServer() throws Exception {
		AppHost.startMainMenu();
		BaseGPApplication.getLibrary().loadPubs(BaseGPApplication.pubID);
		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
		String server = BaseGPApplication.serverURLBase;
		// serverURLBase is a static shared by every test. It is set to null so any call to a
		// server would fail, and the finally block restores it.
		BaseGPApplication.serverURLBase = null; // no server to wait for: the answer comes from the list
		try {
			assertTrue(formatter.canDownloadIssue(1, 101));
			// 102 has a store product ID, so the list alone never allows its download.
			assertFalse(formatter.canDownloadIssue(1, 102)); // paid: only the server may say yes
		} finally {
			BaseGPApplication.serverURLBase = server;
		}
	}

	@Test
	public void aWrongPasswordGetsNoTicketAndNoPublicationList() throws Exception {
		// The credentials are stored before startMainMenu, so the log-on that loadPubs does reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, Context.MODE_PRIVATE)
				.edit().putString("username", "reader").putString("password", "wrong").commit();
		AppHost.startMainMenu();
		GPLibrary library = BaseGPApplication.getLibrary();
		library.loadPubs(BaseGPApplication.pubID);
		assertFalse(GPUser.getLoggedOn());
		// With no log-on the ticket is the empty string, not null.
		assertEquals("", GPUser.getTicket());
		assertTrue(library.getPubList().isEmpty());
	}

	/**
	 * Returns null when the issue is not listed. A caller would then fail on its next dereference.
	 */
	private static GPEdition issue(GPPublication pub, int id) {
		for (GPEdition ed : pub.getIssueList()) {
			if (ed.issueID == id) {
				return ed;
			}
		}
		return null;
	}
}
