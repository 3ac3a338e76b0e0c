// Stand-in for SK's Tmap API TMapTapi (key check against SK's server, which can't be had): the key check always fails.
package com.skt.Tmap;

import android.content.Context;

public class TMapTapi {

	public interface OnAuthenticationListenerCallback {
		void SKTMapApikeySucceed();

		void SKTMapApikeyFailed(String errorMsg);
	}

	private OnAuthenticationListenerCallback listener;

	public TMapTapi(Context context) {
	}

	public void setSKTmapAuthentication(String apiKey) {
		if (listener != null) {
			listener.SKTMapApikeyFailed("authentication server unavailable");
		}
	}

	public void setOnAuthenticationListener(OnAuthenticationListenerCallback listener) {
		this.listener = listener;
	}

	/** T map takes a route only from an app whose key passed the check, which never happens here. */
	public boolean invokeRoute(String name, float longitude, float latitude) {
		return false;
	}
}
