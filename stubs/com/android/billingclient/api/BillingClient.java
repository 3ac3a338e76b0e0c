// Stand-in for Google Play Billing (a store service that can't run here): it connects, its store holds no products, and nothing is ever paid.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
	static final int OK = 0;
	static final int SERVICE_DISCONNECTED = -1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesListener;
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener purchasesListener) {
		this.purchasesListener = purchasesListener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** Answers on the main thread, as the library does. */
	public void startConnection(final BillingClientStateListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				listener.onBillingSetupFinished(new BillingResult(OK));
			}
		});
	}

	/** The store sells nothing: every requested SKU is unknown, so the list comes back empty. */
	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final int code = connected ? OK : SERVICE_DISCONNECTED;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSkuDetailsResponse(new BillingResult(code), new ArrayList<SkuDetails>());
			}
		});
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/** enablePendingPurchases */
		public Builder b() {
			return this;
		}

		/** build */
		public BillingClient a() {
			return new BillingClient(listener);
		}
	}
}
