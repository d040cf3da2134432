// Stand-in for Play Billing's com.android.billingclient.api.BillingClientStateListener: hears the
// end of the client's connection setup.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);
	void onBillingServiceDisconnected();
}
