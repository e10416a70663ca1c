// Stand-in for Google Play services (not served here): this project's own minimal
// BitmapDescriptor, not the real library. It only remembers where the image comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
