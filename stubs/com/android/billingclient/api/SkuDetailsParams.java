// Stand-in for Google Play Billing: the SKUs and product type of a details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private List<String> skus;
	private String type;

	/** newBuilder */
	public static Builder c() {
		return new Builder();
	}

	public static class Builder {
		private final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skus) {
			params.skus = skus;
			return this;
		}

		public Builder setType(String type) {
			params.type = type;
			return this;
		}

		/** build */
		public SkuDetailsParams a() {
			return params;
		}
	}
}
