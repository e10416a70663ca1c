/*
 * Parses one important-number entry from JSON. "id" and "name" are required, while "phones",
 * "street" and "description" are optional. Any read failure returns null rather than a partial
 * item.
 */
package rs.xls.nsparty.importantnumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportantNumberItem {
	public int id;
	public String name;
	public String description;
	public String street;
	public ArrayList<String> phones;
	
	public static ImportantNumberItem createFromJSON(JSONObject obj){
		ImportantNumberItem res = new ImportantNumberItem();
		try {
			res.id = obj.getInt("id");
			res.name = obj.getString("name");
			// Created before the optional check, so phones is an empty list rather than null when
			// the key is absent.
			res.phones = new ArrayList<String>();
			if (obj.has("phones")){
				JSONArray phones = obj.getJSONArray("phones");
				for (int i = 0; i < phones.length(); i++) {
					res.phones.add(phones.getString(i));
				}
			}
			if (obj.has("street")){
				res.street = obj.getString("street");
			}
			if (obj.has("description")){
				res.description = obj.getString("description");
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}
}
