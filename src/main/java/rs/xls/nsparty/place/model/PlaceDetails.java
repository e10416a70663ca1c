/*
 * Builds a serializable record of one place from a JSON object. createFromJSON reads the object
 * key by key. Name, address and description fall back to the given emptyString when absent or
 * null, while image, phone, email, website and the working hours stay null. Any exception while
 * reading, such as a missing id or a malformed nested value, makes it return null instead of a
 * partly filled object.
 */
package rs.xls.nsparty.place.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.gallery.model.GalleryItem;

public class PlaceDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String address;
	public String description;
	public String image;
	public ArrayList<GalleryItem> images;
	public String url;
	public String phone;
	public String email;
	public String website;
	public String whMonday;
	public String whTuesday;
	public String whWednesday;
	public String whThursday;
	public String whFriday;
	public String whSaturday;
	public String whSunday;
	public double position_latitude;
	public double position_longitude;
	public boolean hasPosition;

	public PlaceDetails() {
		// images starts empty, so callers can iterate it even when the JSON has no imgs key.
		images = new ArrayList<GalleryItem>();
	}

	public static PlaceDetails createFromJSON(JSONObject jo, String emptyString) {
		PlaceDetails res = new PlaceDetails();

		try {
			res.id = jo.getInt("id");

			if (jo.has("name") && !jo.isNull("name")) {
				res.name = jo.getString("name");
			} else {
				res.name = emptyString;
			}

			if (jo.has("address") && !jo.isNull("address")) {
				res.address = jo.getString("address");
			} else {
				res.address = emptyString;
			}

			// Both coordinates must be present; a non-numeric value throws and the whole result
			// becomes null. hasPosition tells callers whether the coordinate fields hold real
			// values or default zeros.
			if (jo.has("lat") && jo.has("lng")) {
				res.position_latitude = jo.getDouble("lat");
				res.position_longitude = jo.getDouble("lng");
				res.hasPosition = true;
			} else {
				res.hasPosition = false;
			}

			if (jo.has("description") && !jo.isNull("description")) {
				res.description = jo.getString("description");
			} else {
				res.description = emptyString;
			}

			if (jo.has("image") && !jo.isNull("image")) {
				res.image = jo.getString("image");
			}

			// Each entry is converted by GalleryItem.createFromJSON and appended in array order.
			if (jo.has("imgs")) {
				JSONArray ja = jo.getJSONArray("imgs");
				for (int i = 0; i < ja.length(); i++) {
					res.images.add(GalleryItem.createFromJSON(ja.getJSONObject(i)));
				}
			}

			if (jo.has("phone") && !jo.isNull("phone")) {
				res.phone = jo.getString("phone");
			}

			if (jo.has("email") && !jo.isNull("email")) {
				res.email = jo.getString("email");
			}

			if (jo.has("website") && !jo.isNull("website")) {
				res.website = jo.getString("website");
			}

			if (jo.has("working_hours") && !jo.isNull("working_hours")) {
				JSONArray ja = jo.getJSONArray("working_hours");
				// Only an array of exactly seven entries is used, index 0 for Monday through 6 for
				// Sunday; any other length leaves all seven fields null.
				if (ja.length() == 7) {
					res.whMonday = ja.getString(0);
					res.whTuesday = ja.getString(1);
					res.whWednesday = ja.getString(2);
					res.whThursday = ja.getString(3);
					res.whFriday = ja.getString(4);
					res.whSaturday = ja.getString(5);
					res.whSunday = ja.getString(6);
				}
			}
		} catch (Exception e) {
			res = null;
		}

		return res;
	}
}
