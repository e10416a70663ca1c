/*
 * Serializable value object for one event. It is filled from one JSON object by createFromJSON and
 * passed between activities as an Intent extra. getTypeIcon maps the numeric type to a drawable
 * for list rows.
 */
package rs.xls.nsparty.event.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import rs.xls.nsparty.R;

public class EventDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getTypeIcon uses type as the index, so entry n is the icon for type n.
	 */
	public static int[] imgId = { R.drawable.event_unknown, R.drawable.event_appearance, R.drawable.event_concert,
			R.drawable.event_festival, R.drawable.event_party, R.drawable.event_sport, R.drawable.event_culture,
			R.drawable.event_newyearseve };

	public int id;
	public String name;
	public String description = null;
	public Date start;
	public boolean bestofns;
	public int type;
	public int placeId;
	public String placeName;
	public String placeStreet;
	public String placeZip;
	public String placeCity;
	public double locationLongitude;
	public double locationLatitude;
	public int locationZoom;
	public boolean locationValid;

	public int getTypeIcon() {
		// A type outside the array, such as -1 or 8, returns 0 instead of throwing.
		return (type >= 0 && type < imgId.length) ? imgId[type] : 0;
	}

	public static EventDetails createFromJSON(JSONObject obj) {
		EventDetails res = new EventDetails();
		// Expects start strings such as "2014-03-05 21:30:00".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		try {
			res.id = obj.getInt("id");
			res.name = obj.getString("name");
			// isNull is true for both a missing key and a JSON null, so description stays null in
			// either case.
			if (!obj.isNull("description")) {
				res.description = obj.getString("description");
			}

			try {
				// An unparseable date keeps the event with a null start; a missing start key
				// throws JSONException, which the outer catch handles.
				res.start = formatter.parse(obj.getString("start"));
			} catch (ParseException e) {
				res.start = null;
			}

			// Flags arrive as strings; only "1" gives true.
			res.bestofns = "1".equals(obj.getString("bestofns"));
			res.type = obj.getInt("type");

			res.placeId = obj.getInt("place_id");
			res.placeName = obj.getString("place_name");
			res.placeStreet = obj.getString("place_street");
			res.placeZip = obj.getString("place_zip");
			res.placeCity = obj.getString("place_city");

			res.locationLongitude = obj.getDouble("location_longitude");
			res.locationLatitude = obj.getDouble("location_latitude");
			res.locationZoom = obj.getInt("location_zoom");
			res.locationValid = "1".equals(obj.getString("location_valid"));

		} catch (Exception e) {
			// Any missing or mistyped field makes the whole result null instead of a partly filled
			// object.
			res = null;
		}

		return res;
	}
}
