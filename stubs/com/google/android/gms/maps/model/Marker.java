// Stand-in for Google Maps' Marker: the options it was added with, and whether its info window shows.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
