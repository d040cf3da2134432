// Stand-in for Play Billing's SkuDetailsParams, under its shortened name
// com.android.billingclient.api.q: the product type and product ids of a look-up.
package com.android.billingclient.api;

import java.util.List;

public class q {
	final String type;
	final List<String> skus;

	private q(String type, List<String> skus) {
		this.type = type;
		this.skus = skus;
	}

	public static Builder a() {
		return new Builder();
	}

	public static final class Builder {
		private String type;
		private List<String> skus;

		public Builder a(String type) {
			this.type = type;
			return this;
		}

		public Builder a(List<String> skus) {
			this.skus = skus;
			return this;
		}

		public q a() {
			return new q(type, skus);
		}
	}
}
