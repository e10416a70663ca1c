/*
 * Checks NetHelper.downloadUrl against the URL in the nsparty_site_event_list string resource: the
 * body must parse as a JSON array of five events, the first with id 501 and place name Klub
 * Podrum.
 */
package rs.xls.nsparty.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	@Test
	public void downloadsTheEventListFromTheSite() throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.nsparty_site_event_list);
		// JSONArray's constructor throws JSONException if the body is not a JSON array, which
		// fails the test.
		JSONArray events = new JSONArray(NetHelper.downloadUrl(url));
		assertEquals(5, events.length());
		assertEquals(501, events.getJSONObject(0).getInt("id"));
		assertEquals("Klub Podrum", events.getJSONObject(0).getString("place_name"));
	}
}
