package com.fenmenix.iwscan;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.l;

import java.util.List;

/**
 * Hears the end of a purchase flow, and checks the purchases found when billing starts: a purchase
 * becomes the licence only if verifyLicense accepts it, and is then saved. A failure or a cancel
 * shows the licence message.
 */
final class PurchaseVerifier implements PurchasesUpdatedListener {
	private ScanActivity activity;

	PurchaseVerifier(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPurchasesUpdated(int responseCode, List<l> purchases) {
		// A user cancel comes back as a non-zero code, so it shows the same message as a failure.
		if (responseCode != 0 || purchases == null) {
			activity.showMessage(null, R.string.error_not_licensed);
			return;
		}
		try {
			// Every accepted purchase is stored and saved in turn, so the last accepted one ends
			// up as the licence.
			for (l purchase : purchases) if (ScanActivity.verifyLicense(activity.signature, purchase) != null) {
				activity.license = purchase;
				activity.saveSettings();
			}
		} catch (Exception e) {
			// An exception ends the loop, and purchases after it go unchecked.
			activity.showMessage(e.getMessage(), 0);
		}
	}
}
