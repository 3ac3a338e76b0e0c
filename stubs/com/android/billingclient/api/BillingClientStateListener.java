// Stand-in for Google Play Billing: connection callbacks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	/** onBillingServiceDisconnected */
	void b();
}
