/*
 * Plain holder of a place row's id, title, address and promoted flag, read and written only
 * through its getters and setters.
 */
package rs.xls.nsparty.place.model;

/**
 * One row of a category's place list.
 */
public class PlaceInfo {

	private int id;
	private String title;
	private String address;
	/**
	 * Defaults to false until setPromoted is called.
	 */
	private boolean promoted;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isPromoted() {
		return promoted;
	}

	public void setPromoted(boolean promoted) {
		this.promoted = promoted;
	}
}
