/*
 * Holds one category's id, parent id, depth and title; toString returns the title, so list widgets
 * that render objects through toString display it.
 */
package rs.xls.nsparty.place.model;

public class Category {

	public int id;
	public int idParent;
	public int depth;
	public String title;

	public Category(int id, int idParent, int depth, String title) {
		this.id = id;
		this.idParent = idParent;
		this.depth = depth;
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
