// Stand-in for Google Play services (not served here): this project's own minimal
// MarkerOptions, not the real library.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private String title;
	private LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** The map draws nothing, so the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}
