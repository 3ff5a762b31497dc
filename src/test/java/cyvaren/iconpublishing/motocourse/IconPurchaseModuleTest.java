/*
 * Exercises purchase, subscription and restore flows from the Store tab. storeWithPaidIssue clears
 * the store statics, opens the store on the given billing object, waits for issue 102 to be listed
 * and selects it; each test then taps Buy or Subscribe, or broadcasts message 26 to the store, and
 * checks the result through store.ownItem, the Buy button's visibility, toasts and alert text.
 * PaidBilling lets a test reset the account to a single owned SKU or a single subscription between
 * restores.
 */
package cyvaren.iconpublishing.motocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.billing.SKUSub;
import com.billing.google.GoogleSubscriberPanel;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;
import com.velsanor.NewBaseStoreViewController;
import com.velsanor.StoreSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubs.AppHost;
import stubs.BillingServiceStandIn;

/** Billing from the Store tab, on the Play billing stand-in. Issue 102 of the stand-in data is the paid one. */
@RunWith(RobolectricTestRunner.class)
public class IconPurchaseModuleTest {

	private static final int PAID_ISSUE = 102;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Test code only: a billing service whose account the test fills. */
	private static class PaidBilling extends BillingServiceStandIn {
		void own(String sku) {
			// Both collections are emptied first, so after own or subscribe the account holds
			// exactly that one entitlement.
			owned.clear();
			subscriptions.clear();
			owned.add(sku);
		}

		void subscribe(long start, long end) {
			owned.clear();
			subscriptions.clear();
			subscriptions.add(new SKUSub("MOTOCOURSE_ANNUAL_SUBSCRIPTION", start, end));
		}
	}

	/** Starts the app, opens the Store tab and selects the paid issue, as a tap on its cover in the scrubber does. */
	private static StoreView storeWithPaidIssue(BillingServiceStandIn billing) throws Exception {
		// Cleared before opening, since another test's selected issue or store context would still
		// be in the statics.
		StoreSteps.clearStoreStatics();
		StoreView store = StoreSteps.openStore(billing).get();
		StoreSteps.waitForIssueList(PAID_ISSUE);
		StoreSteps.select(PAID_ISSUE);
		return store;
	}

	private static boolean buyShown(StoreView store) {
		// Reads the visibility flag itself rather than isShown, so a parent's visibility does not
		// enter into it.
		return store.findViewById(R.id.buybuttonB13).getVisibility() == View.VISIBLE
				|| store.findViewById(R.id.buybuttonLeftB13).getVisibility() == View.VISIBLE;
	}

	private static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void buyOnAPaidIssueEndsUnpaidAndTheIssueStaysLocked() throws Exception {
		StoreView store = storeWithPaidIssue(new BillingServiceStandIn());
		GPEdition issue = NewBaseStoreViewController.selectedIssue;
		assertTrue(buyShown(store));
		// Whichever of the two Buy placements is visible is tapped; the right one wins when both
		// are.
		View buy = store.findViewById(R.id.buybuttonB13).getVisibility() == View.VISIBLE
				? store.findViewById(R.id.buybuttonB13) : store.findViewById(R.id.buybuttonLeftB13);
		buy.performClick();
		// The wait's result is ignored; the toast-text check after it fails if none appeared.
		AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 2000);
		assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(store.ownItem(issue));
		assertTrue(buyShown(store));
		assertEquals(0, issue.getDownloadState());
	}

	@Test
	public void subscribeOpensThePanelWithTheYearlyPlanAndItsButtonsWork() throws Exception {
		StoreView store = storeWithPaidIssue(new BillingServiceStandIn());
		store.findViewById(R.id.subscribebuttonB13).performClick();
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GoogleSubscriberPanel, 2000);
		GoogleSubscriberPanel panel = (GoogleSubscriberPanel) ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		// The panel carries the yearly SKU and offers only the annual button.
		assertEquals("MOTOCOURSE_ANNUAL_SUBSCRIPTION", panel.yearlySubsID);
		assertEquals(View.VISIBLE, panel.payAnnuallyButton.getVisibility());
		assertEquals(View.GONE, panel.payMonthlyButton.getVisibility());

		panel.payAnnuallyButton.performClick();
		assertEquals("The purchase was not completed.", alertText());
		assertTrue(panel.isShowing());

		// Restore from the panel: nothing comes back, the panel stays open with its buttons usable.
		panel.restorePurchasesButton.performClick();
		assertEquals("There were no subscriptions available to restore.", alertText());
		assertTrue(panel.isShowing());
		assertTrue(panel.restorePurchasesButton.isEnabled() && panel.payAnnuallyButton.isEnabled());

		panel.doneButton.performClick();
		assertFalse(panel.isShowing());
		assertFalse(store.ownItem(NewBaseStoreViewController.selectedIssue));
	}

	@Test
	public void restorePurchasesFromTheStoreRunsAndReportsNothingRestored() throws Exception {
		StoreView store = storeWithPaidIssue(new BillingServiceStandIn());
		// Message 26 broadcast on the store's MSG_TYPE action runs the restore; with nothing owned
		// it ends in a toast and Buy stays.
		store.sendBroadcast(new Intent(NewBaseStoreViewController.MSG_TYPE).putExtra("msg_type", 26));
		AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 2000);
		assertEquals("There were no purchases to restore.", ShadowToast.getTextOfLatestToast());
		assertTrue(buyShown(store));
	}

	@Test
	public void anOwnedSkuInAnyCaseOrASubscriptionEndingOnOrAfterTheIssueDateMakesItOwned() throws Exception {
		PaidBilling billing = new PaidBilling();
		StoreView store = storeWithPaidIssue(billing);
		GPEdition issue = NewBaseStoreViewController.selectedIssue;
		long issueStart = new Date(issue.date).getTime();
		// The same restore broadcast is resent after each change to the account, and idle(300)
		// lets the store take it in before ownItem is asked.
		Intent restore = new Intent(NewBaseStoreViewController.MSG_TYPE).putExtra("msg_type", 26);

		// Upper-casing the productID checks that an owned SKU matches in any case.
		billing.own(issue.productID.toUpperCase());
		store.sendBroadcast(restore);
		StoreSteps.idle(300);
		assertTrue(store.ownItem(issue));
		assertFalse(buyShown(store));

		// A subscription that ends on the issue's date covers it, and so does one that began later.
		billing.subscribe(issueStart - 400 * DAY, issueStart);
		store.sendBroadcast(restore);
		StoreSteps.idle(300);
		assertTrue(store.ownItem(issue));
		// Begins 200 days after the issue date and ends 565 days after it; starting later than the
		// issue does not stop it from covering it.
		billing.subscribe(issueStart + 200 * DAY, issueStart + 565 * DAY);
		store.sendBroadcast(restore);
		StoreSteps.idle(300);
		assertTrue(store.ownItem(issue));

		// One that ends the moment before does not: the issue is locked again.
		billing.subscribe(issueStart - 400 * DAY, issueStart - 1);
		// After three owning restores this one still turns ownership off, so each restore replaces
		// what the one before granted.
		store.sendBroadcast(restore);
		StoreSteps.idle(300);
		assertFalse(store.ownItem(issue));
		assertTrue(buyShown(store));
	}
}
