package com.billing.google;

import Helpers.Helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.billing.SKUSub;
import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;
import com.sellanix.subscriptions.IBaseInAppPurchaseModule;
import com.sellanix.subscriptions.SubscriptionDetails;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.NewBaseStoreViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * In-app purchases through the billing service (IBillingService), bound when the module is made.
 * It keeps what the account owns (items and subscriptions) and the prices, and tells the store
 * what changed through the store's messages: 6 rebuild, 7 purchase made and 8 revoked (with
 * "msg_sku"), 9 restored, 10 prices. Until the service is bound, or when there is none, nothing is
 * owned, nothing can be bought and no price is known.
 */
public class GooglePurchaseModule implements IBaseInAppPurchaseModule {

	/** Request code of the purchase activity; its result comes back to handleActivityResult. */
	public static final int PURCHASE_REQUEST_CODE = 10001;

	protected Activity mActivity;
	protected IBillingService mService;

	protected ArrayList<String> mOwnedSkus = new ArrayList<String>();
	protected List<SKUSub> mOwnedSubs = new ArrayList<SKUSub>();
	protected HashMap<String, String> mPrices = new HashMap<String, String>();

	/** How often an issue comes out (IBaseInAppPurchaseModule.ePublished* codes): an issue runs until the next. */
	public int publishingFrequency = ePublishedMonthly;
	/** The subscription offers, shown by displaySubsUI. */
	public ArrayList<SubscriptionDetails> subscriptionDetails = new ArrayList<SubscriptionDetails>();

	private GoogleSubscriberPanel mSubsPanel;
	private String mPendingSku;

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = IBillingService.Stub.asInterface(binder);
			Helper.oppLog(Log.DEBUG, TAG, "billing service connected: " + (mService != null));
			if (mService != null) {
				refreshOwned(false);
				sendPurchaseUpdateMessage();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			Helper.oppLog(Log.DEBUG, TAG, "billing service disconnected");
			mService = null;
		}
	};

	public GooglePurchaseModule(Activity act) {
		mActivity = act;
		Intent intent = new Intent(IBillingService.BIND_ACTION).setPackage(IBillingService.STORE_PACKAGE);
		try {
			if (!act.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				Helper.oppLog(Log.INFO, TAG, "no billing service");
			}
		} catch (RuntimeException e) {
			Helper.oppLog(Log.ERROR, TAG, "cannot bind the billing service: " + e);
		}
	}

	// ---- what is owned ----------------------------------------------------------------------------

	/**
	 * Reads what the account owns from the service. When announce, each item newly owned is sent
	 * as a purchase made (7) and each one no longer owned as revoked (8).
	 * @return the number of subscriptions owned
	 */
	protected int refreshOwned(boolean announce) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<SKUSub> subs = new ArrayList<SKUSub>();
		if (mService != null) {
			try {
				List<String> products = mService.getOwnedProducts();
				if (products != null) skus.addAll(products);
				List<SKUSub> owned = mService.getOwnedSubscriptions();
				if (owned != null) subs.addAll(owned);
			} catch (Exception e) {
				// what is known stays as it was
				Helper.oppLog(Log.ERROR, TAG, "cannot read the purchases: " + e);
				return mOwnedSubs.size();
			}
		}
		ArrayList<String> before = ownedIds(mOwnedSkus, mOwnedSubs);
		ArrayList<String> after = ownedIds(skus, subs);
		mOwnedSkus = skus;
		mOwnedSubs = subs;
		if (announce) {
			for (String sku : after) {
				if (!containsIgnoreCase(before, sku)) sendStoreMessage(MessageTypes.MSG_STORE_PURCHASE_MADE, sku);
			}
			for (String sku : before) {
				if (!containsIgnoreCase(after, sku)) sendStoreMessage(MessageTypes.MSG_STORE_PURCHASE_REVOKED, sku);
			}
		}
		return subs.size();
	}

	private static ArrayList<String> ownedIds(List<String> skus, List<SKUSub> subs) {
		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(skus);
		for (SKUSub sub : subs) ids.add(sub.mSKU);
		return ids;
	}

	private static boolean containsIgnoreCase(List<String> ids, String sku) {
		for (String id : ids) {
			if (id.equalsIgnoreCase(sku)) return true;
		}
		return false;
	}

	/**
	 * True when the item aVal is owned (any case), or an owned subscription runs during the issue
	 * dated aDate (a date Date(String) reads), which lasts until the next issue (publishingFrequency).
	 */
	public Boolean isItemPurchased(String aVal, String aDate) {
		if (aVal == null) {
			return false;
		}
		if (containsIgnoreCase(mOwnedSkus, aVal)) {
			return true;
		}
		if (aDate != null && mOwnedSubs.size() > 0) {
			try {
				Date issueStartDate = new Date(aDate);
				long issueStart = issueStartDate.getTime();
				long issueEnd = calculateIssueEndDate(issueStartDate);
				for (SKUSub sub : mOwnedSubs) {
					if (issueStart <= sub.mEndTime && issueEnd >= sub.mStartTime) return true;
				}
			} catch (IllegalArgumentException e) {
				Helper.oppLog(Log.ERROR, TAG, "isItemPurchased: bad date " + aDate);
			}
		}
		return false;
	}

	/**
	 * True when the content server reports the issue owned by the user's account.
	 */
	public boolean isItemPurchased(GPEdition aEdition) {
		return aEdition != null && Boolean.TRUE.equals(aEdition.owned);
	}

	/**
	 * The last moment of an issue that starts on issueStart: just before the next issue, by
	 * publishingFrequency (a tri-yearly issue of 1 January runs to the end of 30 April).
	 */
	public long calculateIssueEndDate(Date issueStart) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(issueStart);
		switch (publishingFrequency) {
			case ePublishedDaily: cal.add(Calendar.DAY_OF_MONTH, 1); break;
			case ePublishedWeekly: cal.add(Calendar.DAY_OF_MONTH, 7); break;
			case ePublishedFortnightly: cal.add(Calendar.DAY_OF_MONTH, 14); break;
			case ePublishedMonthly: cal.add(Calendar.MONTH, 1); break;
			case ePublishedBiMonthly: cal.add(Calendar.MONTH, 2); break;
			case ePublishedQuarterly: cal.add(Calendar.MONTH, 3); break;
			case ePublishedTriYearly: cal.add(Calendar.MONTH, 4); break;
			case ePublishedHalfYearly: cal.add(Calendar.MONTH, 6); break;
			case ePublishedYearly: cal.add(Calendar.YEAR, 1); break;
			default: return issueStart.getTime();
		}
		return cal.getTimeInMillis() - 1;
	}

	public String getDateAsString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	// ---- what can be done --------------------------------------------------------------------------

	public Boolean canMakePurchases() {
		try {
			return mService != null && mService.isBillingAvailable();
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "canMakePurchases: " + e);
			return false;
		}
	}

	public Boolean canMakeInAppSubscriptions() {
		return canMakePurchases() && subscriptionDetails != null && subscriptionDetails.size() > 0;
	}

	/** Issues with a product id are paid for. */
	public Boolean isAllContentFree() {
		return false;
	}

	/** Subscriptions are bought here, not through an account on the publisher's server. */
	public Boolean supportsExternalSubscriptions() {
		return false;
	}

	public Boolean refreshExternalSubscription() {
		return false;
	}

	// ---- prices ------------------------------------------------------------------------------------

	/** The display price of sku, or null while it is not known. */
	public String getItemPrice(String sku) {
		return (sku == null) ? null : mPrices.get(sku.toLowerCase(Locale.US));
	}

	/** Asks the service for the prices of skus; when some come back the store hears of it (10). */
	public void requestPrices(ArrayList<String> skus) {
		if (mService == null || skus == null || skus.size() == 0) {
			return;
		}
		try {
			Bundle prices = mService.getPrices(skus);
			if (prices != null && prices.size() > 0) {
				for (String sku : prices.keySet()) {
					mPrices.put(sku.toLowerCase(Locale.US), prices.getString(sku));
				}
				sendStoreMessage(MessageTypes.MSG_STORE_PRICES_UPDATED, null);
			}
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "requestPrices: " + e);
		}
	}

	// ---- buying and restoring ------------------------------------------------------------------------

	/** Starts the purchase of the item or subscription sku; the result comes to handleActivityResult. */
	public void purchaseItem(String sku) {
		Intent buy = null;
		if (mService != null && sku != null) {
			try {
				buy = mService.getPurchaseIntent(sku);
			} catch (Exception e) {
				Helper.oppLog(Log.ERROR, TAG, "purchaseItem: " + e);
			}
		}
		if (buy == null) {
			Helper.oppLog(Log.INFO, TAG, "purchaseItem: " + sku + " cannot be bought");
			purchaseNotCompleted();
			return;
		}
		mPendingSku = sku;
		try {
			mActivity.startActivityForResult(buy, PURCHASE_REQUEST_CODE);
		} catch (RuntimeException e) {
			Helper.oppLog(Log.ERROR, TAG, "purchaseItem: " + e);
			mPendingSku = null;
			purchaseNotCompleted();
		}
	}

	/**
	 * The result of the purchase activity (false for any other request). The purchase counts only
	 * when the service then lists the item as owned.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		String sku = (data != null && data.getStringExtra(IBillingService.EXTRA_SKU) != null)
				? data.getStringExtra(IBillingService.EXTRA_SKU) : mPendingSku;
		mPendingSku = null;
		refreshOwned(true);
		boolean owned = resultCode == Activity.RESULT_OK && sku != null
				&& containsIgnoreCase(ownedIds(mOwnedSkus, mOwnedSubs), sku);
		Helper.oppLog(Log.INFO, TAG, "purchase of " + sku + (owned ? " completed" : " not completed"));
		if (!owned) {
			purchaseNotCompleted();
		} else if (mSubsPanel != null && mSubsPanel.isShowing()) {
			mSubsPanel.purchaseEnds(sku);
		}
		return true;
	}

	private void purchaseNotCompleted() {
		String msg = "The purchase was not completed.";
		if (mSubsPanel != null && mSubsPanel.isShowing()) {
			mSubsPanel.showAlert("Purchase", msg);
		} else {
			Toast.makeText(BaseGPApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads again what the account owns and tells the store (9), and the subscription panel or the
	 * user how many subscriptions came back.
	 */
	public void restorePreviousPurchases() {
		boolean panel = mSubsPanel != null && mSubsPanel.isShowing();
		if (panel) {
			mSubsPanel.restoreBegins();
		}
		int numSubs = refreshOwned(true);
		int numItems = mOwnedSkus.size() + numSubs;
		Helper.oppLog(Log.INFO, TAG, "restored " + numItems + " purchases");
		sendStoreMessage(MessageTypes.MSG_STORE_PURCHASES_RESTORED, null);
		if (panel) {
			mSubsPanel.restoreEnds(numSubs);
		} else {
			String msg = (numItems > 0) ? "Purchases restored: " + numItems : "There were no purchases to restore.";
			Toast.makeText(BaseGPApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	// ---- subscription panel --------------------------------------------------------------------------

	/** Shows the subscription offers (the monthly and yearly of subscriptionDetails). */
	public void displaySubsUI(Activity acDialog) {
		String monthly = null;
		String yearly = null;
		if (subscriptionDetails != null) {
			for (SubscriptionDetails sub : subscriptionDetails) {
				if (sub.mSubDurationType == SubscriptionDetails.DURATION_YEARLY) {
					if (yearly == null) yearly = sub.mProductIdentifier;
				} else if (sub.mSubDurationType == SubscriptionDetails.DURATION_MONTHLY) {
					if (monthly == null) monthly = sub.mProductIdentifier;
				}
			}
		}
		mSubsPanel = new GoogleSubscriberPanel(acDialog, monthly, yearly);
		mSubsPanel.show();
	}

	public void displaySubsUI(BaseStoreViewController baseStoreVC, int listPosition) {
		displaySubsUI(baseStoreVC);
	}

	// ---- messages to the store ----------------------------------------------------------------------

	/** Tells the store to rebuild its list, as what is owned may have changed (6). */
	public void sendPurchaseUpdateMessage() {
		sendStoreMessage(MessageTypes.MSG_STORE_PURCHASE_UPDATED, null);
	}

	private void sendStoreMessage(int msgType, String sku) {
		Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, msgType);
		if (sku != null) {
			intent.putExtra(MessageTypes.MSG_SKU, sku);
		}
		BaseGPApplication.getAppContext().sendBroadcast(intent);
	}
}
