// Stand-in for Google Play services (not served here): this project's own minimal
// Projection, not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the visible region: Web Mercator with a world 256 * 2^zoom dp wide, and a
 * widthDp x heightDp rectangle centred on the camera target.
 */
public final class Projection {
	/** The latitude where the square Web Mercator world ends. */
	private static final double MAX_LATITUDE = 85.05112878;

	private final VisibleRegion visibleRegion;

	Projection(CameraPosition camera, double widthDp, double heightDp) {
		double world = 256 * Math.pow(2, camera.zoom);

		double centerX = (camera.target.longitude + 180) / 360 * world;
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, camera.target.latitude));
		double sinLat = Math.sin(Math.toRadians(lat));
		double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;

		double top = Math.max(0, centerY - heightDp / 2);
		double bottom = Math.min(world, centerY + heightDp / 2);
		double north = yToLatitude(top, world);
		double south = yToLatitude(bottom, world);

		double west;
		double east;
		if (widthDp >= world) {
			west = -180;
			east = 180;
		} else {
			west = wrapLongitude((centerX - widthDp / 2) / world * 360 - 180);
			east = wrapLongitude((centerX + widthDp / 2) / world * 360 - 180);
		}

		visibleRegion = new VisibleRegion(
				new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}

	private static double yToLatitude(double y, double world) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}

	/** Brings a longitude into [-180, 180). */
	private static double wrapLongitude(double lng) {
		if (lng >= -180 && lng < 180) return lng;
		return ((lng + 180) % 360 + 360) % 360 - 180;
	}
}
