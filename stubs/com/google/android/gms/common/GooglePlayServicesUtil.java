// Stand-in for Play services' GooglePlayServicesUtil (a device service): reports the services as present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/** 0 = SUCCESS. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
