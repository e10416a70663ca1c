// Stand-in for Google Play services (not served here): this project's own minimal
// GoogleMap, not the real library. Nothing is drawn; it keeps the camera, the markers and
// the listeners, and a test acts as the user through getMarkers() and clickInfoWindow().
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId = 0;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	/** There is no device location to show here. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Moves the camera, then tells the camera-change listener (if any) the new position. */
	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/**
	 * The visible region for the current camera. The visible rectangle is the fragment view's
	 * size once it is laid out, else the display's size.
	 */
	public Projection getProjection() {
		View view = fragment.getView();
		Resources resources;
		if (view != null) {
			resources = view.getResources();
		} else if (fragment.getActivity() != null) {
			resources = fragment.getActivity().getResources();
		} else {
			resources = Resources.getSystem();
		}
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = metrics.density > 0 ? metrics.density : 1;

		double widthPx;
		double heightPx;
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			widthPx = view.getWidth();
			heightPx = view.getHeight();
		} else {
			widthPx = metrics.widthPixels;
			heightPx = metrics.heightPixels;
		}
		return new Projection(cameraPosition, widthPx / density, heightPx / density);
	}

	/** Adds a marker with the next id ("m0", "m1", ...) of this map. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}

	/** Test hook: a copy of the markers now on the map. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Test hook: the user taps the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
