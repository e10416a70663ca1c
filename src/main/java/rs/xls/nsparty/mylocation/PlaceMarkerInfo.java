/*
 * Marker data for one place on the map, built from a JSON item, with its category id supplied by
 * the caller.
 */
package rs.xls.nsparty.mylocation;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class PlaceMarkerInfo {
	public int id;
	public int id_category;
	public String name;
	public boolean promoted;
	public LatLng position;
	
	public PlaceMarkerInfo(){}
	
	public PlaceMarkerInfo(int id, int id_category, String name, boolean promoted, LatLng position) {
		this.id = id;
		this.id_category = id_category;
		this.name = name;
		this.promoted = promoted;
		this.position = position;
	}
	
	/**
	 * Needs id, name, p, lat and lng; any missing or mistyped key makes the result null rather
	 * than partly filled. promoted is true only when p equals 1.
	 */
	public static PlaceMarkerInfo createFromJSON(JSONObject obj, int id_category) {
		PlaceMarkerInfo res = new PlaceMarkerInfo();
		try {
			res.id = obj.getInt("id");
			res.id_category = id_category;
			res.name = obj.getString("name");
			res.promoted = obj.getInt("p") == 1;
			res.position = new LatLng (obj.getDouble("lat"), obj.getDouble("lng"));
		} catch (Exception e) {
			res = null;
		}
		return res;
	}
}
