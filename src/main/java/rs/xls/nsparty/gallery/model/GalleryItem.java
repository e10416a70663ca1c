/*
 * Holds the grid, film and list image URLs and a description for one gallery image, each read from
 * an optional one-letter JSON key.
 */
package rs.xls.nsparty.gallery.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GalleryItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String gridURL;
	public String filmURL;
	public String listURL;
	public String description;
	
	/**
	 * An absent key leaves its field null; an exception while reading a present key makes the
	 * method return null.
	 */
	public static GalleryItem createFromJSON(JSONObject obj){
		GalleryItem res = new GalleryItem();
		try {
			if (obj.has("g")){
				res.gridURL = obj.getString("g");
			}
			if (obj.has("f")){
				res.filmURL = obj.getString("f");
			}
			if (obj.has("l")){
				res.listURL = obj.getString("l");
			}
			if (obj.has("d")){
				res.description = obj.getString("d");
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

}
