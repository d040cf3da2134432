package com.fenmenix.iwscan;

import com.android.billingclient.api.BillingClientStateListener;

/**
 * Once billing is set up, the purchases it already holds go through PurchaseVerifier; a failed
 * setup shows the licence message.
 */
final class BillingStartupHandler implements BillingClientStateListener {
	private ScanActivity activity;

	BillingStartupHandler(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBillingSetupFinished(int responseCode) {
		// Response code 0 is the billing library's OK; purchases it already holds are checked like
		// a just-finished flow.
		if (responseCode == 0)
			new PurchaseVerifier(activity).onPurchasesUpdated(0, activity.billingClient.queryPurchases("inapp"));
		else
			activity.showMessage(null, R.string.error_not_licensed);
	}

	/**
	 * A disconnect changes nothing here; the licence already set stays as it is.
	 */
	@Override
	public final void onBillingServiceDisconnected() {
	}
}
