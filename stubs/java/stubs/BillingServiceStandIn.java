/*
 * STAND-IN (test scope, not shipped): the app store's billing service, which can't be had here.
 * It implements com.billing.google.IBillingService, the service GooglePurchaseModule binds, and
 * answers UNPAID: billing is available, but the account owns nothing (no items, no
 * subscriptions), no price is known and no purchase can be started (getPurchaseIntent gives
 * null), so a restore finds nothing.
 *
 * Register it under Robolectric before the purchase module is made (the launcher and tests):
 *   Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
 *       BillingServiceStandIn.COMPONENT, new BillingServiceStandIn());
 * Without it the module gets no service and behaves as unpaid too.
 * Only test code may make it paid, by a subclass that fills owned/subscriptions/prices or
 * overrides getPurchaseIntent.
 */
package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.billing.SKUSub;
import com.billing.google.IBillingService;

import java.util.ArrayList;
import java.util.List;

public class BillingServiceStandIn extends IBillingService.Stub {

	public static final ComponentName COMPONENT =
			new ComponentName(IBillingService.STORE_PACKAGE, "stubs.BillingServiceStandIn");

	/** What the account owns and what is on sale: empty here. */
	protected final ArrayList<String> owned = new ArrayList<String>();
	protected final ArrayList<SKUSub> subscriptions = new ArrayList<SKUSub>();
	protected final Bundle prices = new Bundle();

	public boolean isBillingAvailable() {
		return true;
	}

	public List<String> getOwnedProducts() {
		return new ArrayList<String>(owned);
	}

	public List<SKUSub> getOwnedSubscriptions() {
		return new ArrayList<SKUSub>(subscriptions);
	}

	public Bundle getPrices(ArrayList<String> skus) {
		Bundle result = new Bundle();
		for (String sku : skus) {
			if (prices.containsKey(sku)) {
				result.putString(sku, prices.getString(sku));
			}
		}
		return result;
	}

	/** No purchase can be made here. */
	public Intent getPurchaseIntent(String sku) {
		return null;
	}
}
