/*
 * Tests each kind of hot-spot action by opening the reader, moving to the page that holds the
 * action and tapping it. They then check what the tap changed: the reader manager's page, the
 * pager item, the page HTML, the views under the current segment, the activities started and the
 * dialogs shown. openReader, showPage, tapAction, action, placement and the page-message helpers
 * are inherited from PageActionsTestBase. children comes from StoreSteps.
 */
package com.sellanix.actionviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velsanor.StoreSteps.children;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import com.sellanix.R;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.gp.GPProduct;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.StoreSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The actions a tap on a hot spot starts, each on its page of issue 104. */
@RunWith(RobolectricTestRunner.class)
public class PageTapActionsTest extends PageActionsTestBase {

	@Test
	public void jumpTapGoesToItsPageAndTheBackJumpReturns() throws Exception {
		openReader();
		assertTrue(tapAction(1)); // "To the slides"
		// The reader manager counts pages from 1 and the pager counts items from 0, so page 4 is
		// item 3.
		assertEquals(4, reader.readerManager.currentPage);
		assertEquals(3, BasePageViewController.view.getCurrentItem());
		idle();
		// The back jump returns to page 1, where the reader opened before the first jump, so the
		// pager goes back to item 0.
		assertTrue(tapAction(18)); // "Back": -1
		assertEquals(1, reader.readerManager.currentPage);
		assertEquals(0, BasePageViewController.view.getCurrentItem());
	}

	@Test
	public void backJumpBeforeAnyJumpStaysOnThePage() throws Exception {
		openReader();
		showPage(4);
		// Moving with showPage does not count as a jump, so the back action finds nothing to
		// return to and the page stays at 4.
		tapAction(18);
		assertEquals(4, reader.readerManager.currentPage);
	}

	@Test
	public void stackTapShowsTheLayerAndItsCloseButtonHidesIt() throws Exception {
		openReader();
		showPage(2);
		assertTrue(tapAction(4));
		// While the layer shows, it is the current action of segment 1; closing it clears that
		// slot back to null.
		assertSame(action(4), reader.readerManager.findCurrentActionForSegment(1, false));
		// Whether the layer is drawn is checked only by its name appearing in the page HTML.
		assertTrue(pageHtml().contains("layer1"));
		assertTrue(tapAction(5)); // the close button on the layer
		assertNull(reader.readerManager.findCurrentActionForSegment(1, false));
		assertFalse(pageHtml().contains("layer1"));
	}

	@Test
	public void overlayTapShowsItsArtworkAndASecondTapHidesIt() throws Exception {
		openReader();
		showPage(2);
		assertEquals(0, overlaysShown());
		assertTrue(tapAction(19)); // "Pit board"
		assertTrue(reader.readerManager.findActiveOverlaysForSegment(1).contains(action(19)));
		// The first overlay view found under the current segment is taken; at this point it should
		// be the only one shown.
		overlayView shown = (overlayView) children(reader.findCurrentSegmentView(), overlayView.class).get(0);
		assertSame(action(19), shown.OverlayAction);
		assertNotNull(shown.OverlayImageInfo);
		// A second tap on the same overlay toggles it off; the active list is then null rather
		// than empty, so it is checked with assertNull.
		assertTrue(tapAction(19));
		assertNull(reader.readerManager.findActiveOverlaysForSegment(1)); // none left
		assertEquals(0, overlaysShown());
	}

	@Test
	public void animationPathTapPlaysItsArtworkAlongThePath() throws Exception {
		openReader();
		showPage(6);
		// The placement is fetched before the tap so it can be compared with the one the animation
		// view keeps.
		GPTabletActionPlacement pl = placement(20);
		// This taps at coordinates instead of by action so the hit test on the path's rectangle is
		// exercised.
		assertTrue(tap(12, 90)); // inside the first rectangle of the path
		animationView path = null;
		// The segment may hold other animation views, so the loop keeps the one bound to action
		// 20.
		for (View v : children(reader.findCurrentSegmentView(), animationView.class)) {
			if (((animationView) v).AnimationAction == action(20)) {
				path = (animationView) v;
			}
		}
		assertNotNull(path);
		assertNotNull(((BitmapDrawable) path.image.getDrawable()).getBitmap());
		assertEquals(2, path.path.size());
		assertTrue(path.AnimationAction.hasPlayed);
		assertEquals(pl, path.placement);
	}

	@Test
	public void urlTapsOpenTheBrowserTheWebBarMailAndPhone() throws Exception {
		openReader();
		assertTrue(tapAction(2)); // "Website", openStyle 1
		// Each started intent is read right after its tap, so it is matched to the action that
		// caused it.
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());

		assertTrue(tapAction(15)); // openStyle 2: the reader's own web bar
		assertEquals(View.VISIBLE, reader.findViewById(R.id.webbar).getVisibility());
		assertEquals("https://www.example.com/results", shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());

		// tapAction's result is not checked for the mail and phone actions; only the intent each
		// one starts is checked.
		tapAction(16); // mailto
		Intent mail = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("editor@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Showcase", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tapAction(17); // tel:
		Intent call = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+441234567890", call.getDataString());
	}

	@Test
	public void productTapAddsToTheBasketWithTheAddDialogThenOffersRemove() throws Exception {
		openReader();
		// Listening must begin before the tap, or lastPageMessage has nothing to report.
		listenToPageMessages();
		showPage(5);
		GPProduct cap = product(7);
		// The basket starts empty for this product. The first tap adds one and posts the add
		// message; the second tap, with the count at 1, posts the remove message instead.
		assertEquals(0, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
		tapAction(12);
		assertEquals(1, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
		assertEquals(MessageTypes.MSG_SHOW_ADD_FROM_FAVORITES_DIALOG, lastPageMessage());
		AlertDialog added = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(cap.name, shadowOf(added).getTitle().toString());
		// The positive button closes the add dialog before the second tap opens a different one.
		added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tapAction(12); // already in the basket: the remove dialog instead
		assertEquals(1, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
		assertEquals(MessageTypes.MSG_SHOW_REMOVE_FROM_FAVORITES_DIALOG, lastPageMessage());
		AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(remove != added && remove.isShowing());
		// Confirming the remove dialog takes the count from 1 back to 0.
		StoreSteps.yes(remove);
		assertEquals(0, GPProduct.getProductCountFromBasket(cap, reader.readerManager.issue));
	}

	@Test
	public void socialMediaTapSharesTheActionsPost() throws Exception {
		openReader();
		assertTrue(tapAction(3));
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser's EXTRA_INTENT, so subject and text are read
		// from the inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Motocourse", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The actions showcase issue https://www.example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
