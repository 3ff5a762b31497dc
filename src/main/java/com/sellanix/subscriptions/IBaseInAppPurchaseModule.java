package com.sellanix.subscriptions;

import android.app.Activity;

import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public interface IBaseInAppPurchaseModule
{
	String TAG = "SubscriptionModule";
	/**
	 * Publishing frequency codes, from most to least frequent; the values run 1 to 9 with no gaps.
	 */
	int ePublishedDaily = 1;
	int ePublishedWeekly = 2;
	int ePublishedFortnightly = 3;
	int ePublishedMonthly = 4;
	int ePublishedBiMonthly = 5;
	int ePublishedQuarterly = 6;
	int ePublishedTriYearly = 7;
	int ePublishedHalfYearly = 8;
	int ePublishedYearly = 9;
	/**
	 * Sentinel for no match; it lies below every frequency code.
	 */
	int NOT_FOUND = -1;
	String failMessage = null;

	Boolean canMakeInAppSubscriptions(); // returns true if a user with their current credentials is allowed to purchase subscriptions
	/**
	 * True here does not imply canMakeInAppSubscriptions is true.
	 */
	Boolean canMakePurchases(); // retusn true if the user can make purchases, but this may not mean the user with their current account can make purchases (IE different from canMakeInAppSubscriptions) 
	Boolean isAllContentFree();
	Boolean isItemPurchased(String aVal, String aTrialLength);
	boolean isItemPurchased(GPEdition aEdition);
	void restorePreviousPurchases();
	void purchaseItem(String publisher);
	Boolean supportsExternalSubscriptions();
	Boolean refreshExternalSubscription();
	
	void displaySubsUI(Activity acDialog);	
	void displaySubsUI(BaseStoreViewController baseStoreVC, int listPosition);
	
	public void sendPurchaseUpdateMessage();
	
	
}
