package com.sellanix.subscriptions;

/**
 * A subscription offer of the app: its store product id, its name and its length
 * (mSubDurationType: DURATION_MONTHLY or DURATION_YEARLY).
 */
public class SubscriptionDetails {

	public static final int DURATION_MONTHLY = 0;
	public static final int DURATION_YEARLY = 1;

	public String mProductIdentifier;
	public String mProductName;
	public int mSubDurationType;

	public SubscriptionDetails() {
	}
}
