/*
 * Plain holder for a named group of important-number entries. Its list starts empty unless the
 * three-argument constructor supplies one.
 */
package rs.xls.nsparty.importantnumber;

import java.util.ArrayList;
import java.util.List;

public class ImportantNumberCategory {
	public int id;
	public String name;
	public List<ImportantNumberItem> items = new ArrayList<ImportantNumberItem>();
	
	public ImportantNumberCategory(){
	}
	
	public ImportantNumberCategory(int id, String name){
		this.id = id;
		this.name = name;
	}
	
	public ImportantNumberCategory(int id, String name, List<ImportantNumberItem> items){
		this.id = id;
		this.name = name;
		this.items = items;
	}
}
