// Stand-in for Play Billing's com.android.billingclient.api.SkuDetailsResponseListener: hears the
// answer of a product look-up, here the product ids (skus) found.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(int responseCode, List<String> skus);
}
