// Stand-in for Google Play Billing: a completed purchase. The stand-in never makes one.
package com.android.billingclient.api;

public class Purchase {
	private Purchase() {
	}
}
