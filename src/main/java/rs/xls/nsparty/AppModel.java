/*
 * Holds app-wide static state and lookups: map defaults, loaded places and categories, a table
 * from place category id to icon resource, per-category visibility flags kept in
 * SharedPreferences, and important-number data read lazily from a raw JSON resource. All members
 * are static, so every caller shares one copy. The preferences handle and the parsed number list
 * are each created on first use and then reused. getCategoriesVisibility needs placeCategories to
 * be set first, since it iterates that list.
 */
package rs.xls.nsparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.importantnumber.ImportantNumberCategory;
import rs.xls.nsparty.importantnumber.ImportantNumberItem;
import rs.xls.nsparty.mylocation.PlaceCategoryInfo;
import rs.xls.nsparty.mylocation.PlaceMarkerInfo;

public class AppModel {

	public static boolean initialized = false;
	
	public static LatLng mapCenter = new LatLng(45.25, 19.85); 
	public static int mapZoom = 16;
	public static int TAXI_GROUP_INDEX = 5;
	
	public static SparseArray<PlaceMarkerInfo> places = null;
	public static ArrayList<PlaceCategoryInfo> placeCategories;

	/**
	 * Maps place category ids to drawable ids; it is filled once in the static block below, so
	 * lookups never see it empty.
	 */
	private static final SparseIntArray placeCategoriesIconId; 
	
	private static final String PREFIX_PLACE_CATEGORY_VISIBLE="place_category_visible_";
	private static final String PREFIX_EVENT_CATEGORY_VISIBLE="event_category_visible_";
	private static final String PREFS_NAME = "NSParty";
	private static SharedPreferences settings;
	
	static {
		placeCategoriesIconId = new SparseIntArray();
		placeCategoriesIconId.put(1903, R.drawable.place_category_1903);
		placeCategoriesIconId.put(1907, R.drawable.place_category_1907);
		placeCategoriesIconId.put(1910, R.drawable.place_category_1910);
		placeCategoriesIconId.put(1915, R.drawable.place_category_1915);
		placeCategoriesIconId.put(1920, R.drawable.place_category_1920);
		placeCategoriesIconId.put(1925, R.drawable.place_category_1925);
		placeCategoriesIconId.put(1971, R.drawable.place_category_1971);
	}
	
	/**
	 * Unknown ids fall back to the 1903 icon, e.g. getCategoryIcon(9999) returns the same drawable
	 * as getCategoryIcon(1903).
	 */
	public static int getCategoryIcon(int id_category) {
		return placeCategoriesIconId.get(id_category, R.drawable.place_category_1903);
	}
	
	/**
	 * Builds a fresh id-to-visibility map by asking getPlaceCategoryVisibilty for each loaded
	 * category; placeCategories must be non-null or the loop throws, and an empty list yields an
	 * empty map.
	 */
	public static SparseBooleanArray getCategoriesVisibility(Context context) {
		SparseBooleanArray res = new SparseBooleanArray();
		for (PlaceCategoryInfo category : placeCategories) {
			res.put(category.id,getPlaceCategoryVisibilty(category.id, context));
		}
		return res;
	}

	public static boolean getPlaceCategoryVisibilty(int id_category, Context context) {
		// The preferences object is fetched once, from whichever context calls first, and then
		// reused.
		if (settings==null) settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		//kategorija default vidljiva na mapi
		boolean visibleByDefault = (id_category==1903 || id_category==1971);
		// The key is prefix plus id, e.g. id 1915 reads place_category_visible_1915; a key never
		// written returns the default, so 1903 and 1971 start shown and every other id starts
		// hidden.
		return settings.getBoolean(PREFIX_PLACE_CATEGORY_VISIBLE+Integer.toString(id_category), visibleByDefault);
	}
	
	/**
	 * Writes under the same key getPlaceCategoryVisibilty reads; commit stores the change
	 * synchronously before returning.
	 */
	public static void setPlaceCategoryVisibilty(int id_category, boolean visible, Context context) {
		if (settings==null) settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFIX_PLACE_CATEGORY_VISIBLE+Integer.toString(id_category), visible);
		editor.commit();
	}
	
	/**
	 * Cached result of loadImpotantNumberData; null until getImportantNumbers first runs.
	 */
	private static List<ImportantNumberCategory> importantNumbers = null;
	
	/**
	 * Returns null instead of throwing when the cache is not loaded yet or either position is past
	 * the end; it reads only the cache and never loads, so getImportantNumbers must run first.
	 * Negative positions are not checked.
	 */
	public static ImportantNumberItem getImportantNumber(int groupPosition, int childPosition) {
		return importantNumbers!=null && importantNumbers.size()>groupPosition &&
				importantNumbers.get(groupPosition).items.size()>childPosition ?
				importantNumbers.get(groupPosition).items.get(childPosition) : null;
	}
	
	public static List<ImportantNumberCategory> getImportantNumbers(Context context) {
		// Loads only once; later calls return the same list, even if that first load came back
		// empty.
		if (importantNumbers==null) {
			importantNumbers = loadImpotantNumberData(context);
		}
		return importantNumbers;
	}
	
	
    /**
     * Reads the whole raw resource as UTF-8 text, then parses it as a JSON array of categories,
     * each with id, title and an optional items array.
     */
    private static List<ImportantNumberCategory> loadImpotantNumberData(Context context) {
    	
    	InputStream is = context.getResources().openRawResource(R.raw.importantnumbers);
    	    
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            // Copies in 1024-char chunks until read returns -1; a read error stops the copy and
            // keeps the text gathered so far.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
		} finally {
            try {
                // Closing in finally releases the resource stream even when reading fails.
                is.close();
            } catch (Exception e) {
            }
        }
        List<ImportantNumberCategory> res = new ArrayList<ImportantNumberCategory>();
        try {
	        // Any JSON error, here or in the loop, ends parsing: categories already added stay in
	        // res and the rest are dropped, so bad data gives a shorter or empty list, never null.
	        JSONArray categories = new JSONArray(writer.toString());
	        int len = categories.length();
	        for(int i=0; i<len; i++) {
	        	JSONObject obj = categories.getJSONObject(i);
	        	//crate Category
	        	ImportantNumberCategory category = new ImportantNumberCategory(obj.getInt("id"), obj.getString("title"));
	        	if (obj.has("items")) {
	        		JSONArray items = obj.getJSONArray("items");
	        		int itemsLength = items.length();
	        		for (int j=0; j<itemsLength; j++) {
	        			ImportantNumberItem item = ImportantNumberItem.createFromJSON(items.getJSONObject(j));
	        			// Items for which createFromJSON returns null are skipped, so a category
	        			// can hold fewer items than its JSON array.
	        			if (item!=null) {
	        				category.items.add(item);
	        			}
	        			
	        		}
	        	}
	        	
	        	res.add(category);
	        }
        } catch(Exception e) {}
        
        return res;
    }
    
	/**
	 * Event categories default to visible when no key is stored, unlike place categories; the
	 * separate prefix keeps place and event flags for the same id apart.
	 */
	public static boolean getEventCategoryVisibilty(int id_category, Context context) {
		if (settings==null) settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(PREFIX_EVENT_CATEGORY_VISIBLE+Integer.toString(id_category), true);
	}
	
	public static void setEventCategoryVisibilty(int id_category, boolean visible, Context context) {
		if (settings==null) settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFIX_EVENT_CATEGORY_VISIBLE+Integer.toString(id_category), visible);
		editor.commit();
	}
	
	
}
