/*
 * Holds a place category's id and name and maps category ids to drawable icon resources.
 */
package rs.xls.nsparty.mylocation;

import rs.xls.nsparty.R;

public class PlaceCategoryInfo {
	public int id = 0;
	public String name;
	
	public PlaceCategoryInfo(){}
	
	public PlaceCategoryInfo(int id, String name) {
		this.id = id;
		this.name = name; 
	}
	
	public int getIconId(){
		return getIconId(id);
	}
	
	public static int getObjectIcon(){
		return R.drawable.place_category_object;
	}
	
	/**
	 * Ids without a dedicated icon, including 0 from the no-argument constructor, get the unknown
	 * icon; e.g. 1903 returns place_category_1903, while 1904 returns place_category_unknown.
	 */
	public static int getIconId(int id) {
		switch (id) {
			case 1903: 
				return R.drawable.place_category_1903;
			case 1907: 
				return R.drawable.place_category_1907;
			case 1910: 
				return R.drawable.place_category_1910;
			case 1915: 
				return R.drawable.place_category_1915;
			case 1920: 
				return R.drawable.place_category_1920;
			case 1925: 
				return R.drawable.place_category_1925;
			case 1971: 
				return R.drawable.place_category_1971;
		}
		return R.drawable.place_category_unknown;
	}
}
