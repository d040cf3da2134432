// Stand-in for Play Billing's BillingClient, under its shortened name com.android.billingclient.api.d.
// It answers unpaid: it connects, finds no purchase and ends every purchase flow without one
// (USER_CANCELED). Only a purchase a test adds to purchases makes queryPurchases report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d {
	// For tests: a purchase a test adds here is what queryPurchases reports.
	public static final List<l> purchases = new ArrayList<>();

	private final PurchasesUpdatedListener listener;
	private boolean ready = false;

	private d(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder a(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder a(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		// enablePendingPurchases
		public Builder a() {
			return this;
		}

		public d b() {
			return new d(listener);
		}
	}

	// isReady
	public boolean b() {
		return ready;
	}

	// startConnection
	public void a(BillingClientStateListener stateListener) {
		ready = true;
		stateListener.onBillingSetupFinished(0);
	}

	// querySkuDetailsAsync: every product asked for is found.
	public void a(q params, SkuDetailsResponseListener detailsListener) {
		detailsListener.onSkuDetailsResponse(0, params.skus);
	}

	// endConnection
	public void a() {
		ready = false;
	}

	public List<l> queryPurchases(String type) {
		return new ArrayList<>(purchases);
	}

	// The flow ends without a purchase: the user cancelled.
	public int launchBillingFlow(Activity activity, String sku) {
		listener.onPurchasesUpdated(1, null);
		return 0;
	}
}
