/*
 * Callback that InitializeAppModelTask invokes on the UI thread once AppModel's place data is set.
 */
package rs.xls.nsparty.mylocation;

public interface MapDataInterface {
	public void mapDataReady();
}
