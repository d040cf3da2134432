// Stand-in for Play Billing's com.android.billingclient.api.PurchasesUpdatedListener: hears the end
// of a purchase flow (response code 0 OK, 1 USER_CANCELED).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(int responseCode, List<l> purchases);
}
