// Stand-in for Google Play Billing: a store product. The stand-in's store holds none.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	/** getPrice */
	public String a() {
		return price;
	}

	/** getSku */
	public String b() {
		return sku;
	}
}
