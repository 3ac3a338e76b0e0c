// Stand-in for Google Play Billing: the result of a billing call.
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	/** getResponseCode */
	public int a() {
		return responseCode;
	}
}
