/*
 * Builds a Gallery from a JSON object with short keys. Each entry of the optional "imgs" array
 * becomes a GalleryItem, and the first one becomes the headline. Any parse failure yields null
 * instead of a partial gallery.
 */
package rs.xls.nsparty.gallery.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String description;
	/**
	 * Created empty by the constructor; createFromJSON appends items in array order.
	 */
	public ArrayList<GalleryItem> items;
	
	/**
	 * Set to the first parsed item, and left null when "imgs" is absent or empty.
	 */
	public GalleryItem headline;
	
	public Gallery(){
		this.items = new ArrayList<GalleryItem>();
	}
	
	public static Gallery createFromJSON(JSONObject obj){
		Gallery res = new Gallery();
		try {
			res.id = obj.getInt("i");
			res.title = obj.getString("t");
			res.description = obj.getString("d");
			if (obj.has("imgs")){
				JSONArray imgs = obj.getJSONArray("imgs");
				GalleryItem item;
				for (int i = 0; i < imgs.length(); i++) {
					item = GalleryItem.createFromJSON(imgs.getJSONObject(i));
					res.items.add(item);
				}
				if (res.items.size() > 0){
					res.headline = res.items.get(0);
				}
			}
		} catch (Exception e) {
			// A missing or mistyped "i", "t" or "d" key, or a non-object entry in "imgs", drops
			// the whole gallery.
			res = null;
		}
		return res;
	}
}
