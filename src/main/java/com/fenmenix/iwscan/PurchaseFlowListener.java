package com.fenmenix.iwscan;

import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * The product look-up's answer: a product found starts its purchase flow; otherwise the licence
 * message shows.
 */
final class PurchaseFlowListener implements SkuDetailsResponseListener {
	private ScanActivity activity;

	PurchaseFlowListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSkuDetailsResponse(int responseCode, List<String> skus) {
		// Only the first product returned is offered for purchase.
		if (responseCode == 0 && skus != null && !skus.isEmpty())
			activity.billingClient.launchBillingFlow(activity, skus.get(0));
		else
			activity.showMessage(null, R.string.error_not_licensed);
	}
}
