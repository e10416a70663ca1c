// Stand-in for Google Play services (not served here): this project's own minimal
// LatLngBounds, not the real library.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * A southwest longitude greater than the northeast one means the bounds cross the
	 * 180th meridian.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
			return false;
		}
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (west <= east) {
			return point.longitude >= west && point.longitude <= east;
		}
		return point.longitude >= west || point.longitude <= east;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}
}
