// Stand-in for Google Play services (not served here): this project's own minimal
// Marker, not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final String title;
	private final LatLng position;
	/** The list of markers on the owning map; null once the marker is removed. */
	private List<Marker> owner;
	private boolean infoWindowShown;

	/**
	 * Made by GoogleMap.addMarker (the stand-in's only caller): copies the options and keeps
	 * the map's marker list so remove() can take the marker off it.
	 */
	public Marker(String id, MarkerOptions options, List<Marker> owner) {
		this.id = id;
		this.title = options.getTitle();
		this.position = options.getPosition();
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Takes the marker off its map; does nothing when it is already removed. */
	public void remove() {
		if (owner != null) {
			owner.remove(this);
			owner = null;
		}
		infoWindowShown = false;
	}

	/** Opens this marker's info window; a map shows one info window at a time. */
	public void showInfoWindow() {
		if (owner == null) return;
		for (Marker other : owner) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
