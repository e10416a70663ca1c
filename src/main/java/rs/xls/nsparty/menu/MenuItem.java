package rs.xls.nsparty.menu;

/**
 * One button of the home screen's grid. The id is what MainActivity's click switch reads.
 */
public class MenuItem {
	public int id;
	public String title;
	public int imageId;

	public MenuItem(int id, String title, int imageId) {
		this.id = id;
		this.title = title;
		this.imageId = imageId;
	}
}
