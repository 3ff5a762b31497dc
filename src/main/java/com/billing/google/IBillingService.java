package com.billing.google;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.billing.SKUSub;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing service the app binds to (intent action BIND_ACTION in the store's package).
 * GooglePurchaseModule asks it what the user owns, what items cost and how to buy one.
 * Only a service in this process that implements this interface (a Stub) is used; any other
 * binder, or none, counts as no billing: nothing is owned.
 */
public interface IBillingService extends IInterface {

	String DESCRIPTOR = "com.billing.google.IBillingService";
	String BIND_ACTION = "com.billing.google.BIND_BILLING";
	String STORE_PACKAGE = "com.billing.store";

	/** Extra of the purchase activity's result: the product id bought. */
	String EXTRA_SKU = "sku";

	/** True when this device and account can buy items. */
	boolean isBillingAvailable() throws RemoteException;

	/** Product ids of the one-off items the account owns. */
	List<String> getOwnedProducts() throws RemoteException;

	/** The subscriptions the account owns, with their start and end times. */
	List<SKUSub> getOwnedSubscriptions() throws RemoteException;

	/** Display prices ("£2.99") by product id, for those of skus that are on sale. */
	Bundle getPrices(ArrayList<String> skus) throws RemoteException;

	/**
	 * The activity to start for result to buy sku; null when it cannot be bought. Its result
	 * (RESULT_OK, EXTRA_SKU) comes back to GooglePurchaseModule.handleActivityResult.
	 */
	Intent getPurchaseIntent(String sku) throws RemoteException;

	/** Base of a service in this process. */
	abstract class Stub extends Binder implements IBillingService {

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind binder, or null when there is none or it is not one of ours. */
		public static IBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return (local instanceof IBillingService) ? (IBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
