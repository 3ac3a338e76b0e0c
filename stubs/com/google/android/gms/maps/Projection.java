// Stand-in for Google Maps' Projection: Web Mercator between LatLng and screen pixels around the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double scale() {
		return 256 * Math.pow(2, camera.zoom);
	}

	private static double worldX(double lon) {
		return (lon + 180) / 360;
	}

	private static double worldY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toScreenLocation(LatLng point) {
		double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * scale() + width / 2.0;
		double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * scale() + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double wx = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale();
		double wy = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale();
		double lon = wx * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new LatLng(lat, lon);
	}
}
