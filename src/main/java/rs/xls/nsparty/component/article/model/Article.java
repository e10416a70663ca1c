/*
 * Builds an Article from one JSON object, reading most fields as strings through getStringIfExists
 * and converting flags, numbers and the timestamp from those strings. A missing or non-integer
 * "id", a non-numeric "category", an unparsable "added" value or a bad "images" entry throws
 * inside createFromJSON, which then returns null rather than a partly filled object.
 */
package rs.xls.nsparty.component.article.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.gallery.model.GalleryItem;
import rs.xls.nsparty.util.StringHelper;

/**
 * Represents a single article
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int category;
	public String category_title;
	public boolean promoted;
	public Date added;
	public String title;
	public String author_text;
	public String author_image;
	public String intro;
	public String content;
	public float location_latitude, location_longitude;
	public int location_zoom;
	public boolean location_valid;
	public String youtube_id;
	public ArrayList<GalleryItem> images;
	
	public String url;
	
	/**
	 * Returns defaultValue both when the key is absent and when reading it throws, so a lookup
	 * never fails by itself.
	 */
	private static String getStringIfExists(String name, JSONObject obj, String defaultValue) {
		try {
			if (obj.has(name))
				return obj.getString(name);
			else
				return defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private static String getStringIfExists(String name, JSONObject obj) {
		return getStringIfExists(name, obj, null);
	}
	
	public static Article createFromJSON(JSONObject obj) {
		Article res = new Article();
		try {
			res.id = obj.getInt("id");
			// A missing category becomes 0, but a non-numeric one throws NumberFormatException and
			// makes the whole result null.
			res.category = Integer.parseInt(getStringIfExists("category", obj, "0"));
			res.category_title = getStringIfExists("category_title", obj);
			// Only the exact string "1" gives true; a missing key, "0" or "true" all give false.
			res.promoted = "1".equals(getStringIfExists("promoted", obj));
			if (obj.has("added")) {
				// Timestamps not matching this pattern, such as one without seconds, throw
				// ParseException and the method returns null.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				res.added = dateFormat.parse(obj.getString("added"));
			}
			res.title = getStringIfExists("title", obj);
			res.author_text = getStringIfExists("author_text", obj);
			res.author_image = getStringIfExists("author_image", obj);
			res.intro = getStringIfExists("intro", obj);
			res.content = getStringIfExists("content", obj);
			// The fallbacks 0.0f for coordinates and 10 for zoom go to StringHelper.
			res.location_longitude = StringHelper.parseFloatDefault(getStringIfExists("location_longitude", obj), 0.0f);
			res.location_latitude = StringHelper.parseFloatDefault(getStringIfExists("location_latitude", obj), 0.0f);
			res.location_zoom = StringHelper.parseIntDefault(getStringIfExists("location_zoom", obj), 10);
			res.location_valid = "1".equals(getStringIfExists("location_valid", obj));
			res.youtube_id = getStringIfExists("youtube_id", obj);
			res.url = getStringIfExists("url", obj);
			// On success images is never null, only empty when the key is absent.
			res.images = new ArrayList<GalleryItem>();
			if (obj.has("images")) {
				JSONArray imgs = obj.getJSONArray("images");
				for (int i=0; i<imgs.length(); ++i)
					res.images.add(GalleryItem.createFromJSON(imgs.getJSONObject(i)));
			}
		} catch (Exception e) {
			return null;
		}
		return res;
	}
}
